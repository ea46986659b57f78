/*
 * Compares version strings for the update check; see checkUpdate.
 */
package com.talmevan.zes.utils;

import android.content.Context;

public class ApkUtil {

    /** True when the server's version is newer than the installed versionName, compared part by numeric part. */
    public static boolean checkUpdate(Context context, String serverVersion) {
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A leading v or V is dropped and the rest is split on dots, so v1.0.10 gives 1, 0,
            // 10. Missing parts count as 0 below, so 1.0 equals 1.0.0.
            String[] server = serverVersion.replaceFirst("^[vV]", "").split("\\.");
            String[] local = installed.replaceFirst("^[vV]", "").split("\\.");
            for (int i = 0; i < Math.max(server.length, local.length); i++) {
                int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
                int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
                if (s != l) {
                    return s > l;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric part or an unknown package, ends in false.
            e.printStackTrace();
        }
        return false;
    }
}
