/*
 * Starts MainActivityT with one queued MockWebServer reply that answers its startup version
 * request, then works the resulting AlertDialog or checks that none appears. The version helper
 * builds the JSON the app reads into VersionBean, always pointing at APK_URL. start waits for the
 * request and checks it, and updateDialog polls until the dialog shows.
 */
package com.talmevan.zes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.maiml.updatelibrary.common.CommonCons;
import com.talmevan.zes.net.RequestController;
import com.talmevan.zes.utils.ApkUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The version check against a portal server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Compared only as text with the queued download request; nothing fetches it here.
     */
    private static final String APK_URL = "http://downloads.example/zes-1.0.10.apk";
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivityT> controller;

    private static MockResponse version(int code, String version, boolean force) {
        return new MockResponse().setBody("{\"code\":" + code + ",\"data\":{\"version\":\"" + version
                + "\",\"content\":\"修复若干问题\",\"force_update\":" + force + ",\"version_path\":\"" + APK_URL + "\"}}");
    }

    private MainActivityT start(MockResponse answer) throws Exception {
        server.enqueue(answer);
        System.setProperty("zes.server.url", server.url("/").toString());
        controller = Robolectric.buildActivity(MainActivityT.class).setup();
        // takeRequest waits up to ten seconds; the path shows the installed versionName is sent
        // with a v prefix.
        assertEquals("/api/appInfo/getVersion/?version=v1.0.0", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        return controller.get();
    }

    private AlertDialog updateDialog(boolean force) throws Exception {
        start(version(0, "1.0.10", force));
        // The reply is handled off the main thread, so the loop sleeps 25 ms and idles the main
        // looper, up to 200 rounds or about five seconds.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is the reply's content field.
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        // controller stays null in tests that never start the activity, such as
        // versionsCompareByNumericParts.
        if (controller != null) {
            controller.destroy();
        }
        server.shutdown();
    }

    @Test
    public void updateDeletesTheOldDownloadAndDownloadsTheNewVersion() throws Exception {
        // A file is first created at the update's download path, so the test can see that
        // accepting the update deletes it before downloading.
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), CommonCons.APP_FILE_NAME);
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        AlertDialog dialog = updateDialog(false);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(old.exists());
        DownloadManager downloads = (DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Exactly one DownloadManager request is queued, and its URI is the reply's version_path.
        assertEquals(1, shadow.getRequestCount());
        assertEquals(APK_URL, shadowOf(shadow.getRequest(0)).getUri().toString());
    }

    @Test
    public void cancelClosesAnOptionalUpdateButEndsTheScreenOnAForcedOne() throws Exception {
        AlertDialog optional = updateDialog(false);
        assertTrue(shadowOf(optional).isCancelable());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(optional.isShowing());
        assertFalse(controller.get().isFinishing());
        // The first activity is destroyed before a second start on the same server, whose newly
        // queued reply answers the second request.
        controller.destroy();

        AlertDialog forced = updateDialog(true);
        // A forced update cannot be cancelled, and its negative button finishes the activity
        // instead of only closing the dialog.
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void noDialogForAnOlderVersionAnErrorOrABadBody() throws Exception {
        // The start reply names the installed version, so nothing shows; the same activity then
        // receives four more replies one by one.
        MainActivityT activity = start(version(0, "1.0.0", true));
        MockResponse[] answers = {version(0, "0.9.9", true), version(1, "1.0.10", true),
                new MockResponse().setResponseCode(500), new MockResponse().setBody("<html>busy</html>")};
        for (MockResponse answer : answers) {
            server.enqueue(answer);
            CountDownLatch answered = new CountDownLatch(1);
            // The request is sent directly and its callback is fed to onResult. The latch blocks
            // until that reply, arriving on another thread, has been handled.
            RequestController.getInstance().getVersionRequest(bean -> {
                activity.onResult(bean);
                answered.countDown();
            });
            // Passing means the callback ran even for the HTTP error and the unparseable body.
            assertTrue(answered.await(10, TimeUnit.SECONDS));
        }
        // A final idle runs anything onResult posted to the main thread.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionsCompareByNumericParts() {
        Context context = RuntimeEnvironment.getApplication();
        // The test build's versionName is 1.0.0. 1.0.10 wins at the third part, 10 > 0; v1.1 wins
        // at the second once the prefix is dropped; 2 wins at the first. 1.0 pads to 1.0.0 and is
        // equal, and 0.10.0 loses at the first part.
        assertTrue(ApkUtil.checkUpdate(context, "1.0.10"));
        assertTrue(ApkUtil.checkUpdate(context, "v1.1"));
        assertTrue(ApkUtil.checkUpdate(context, "2"));
        assertFalse(ApkUtil.checkUpdate(context, "v1.0.0"));
        assertFalse(ApkUtil.checkUpdate(context, "1.0"));
        assertFalse(ApkUtil.checkUpdate(context, "0.10.0"));
    }
}
