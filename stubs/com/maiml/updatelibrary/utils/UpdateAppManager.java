/* Stand-in for com.maiml.updatelibrary, which no registry serves: only the members this app calls. */
package com.maiml.updatelibrary.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.maiml.updatelibrary.common.CommonCons;

import java.io.File;

public class UpdateAppManager {

    public static void delFile(String fileName) {
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).delete();
    }

    public static void downloadApk(Context context, String url, String title, String appName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(appName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, CommonCons.APP_FILE_NAME);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
