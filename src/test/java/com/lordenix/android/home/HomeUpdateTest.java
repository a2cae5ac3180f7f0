/*
 * Drives the in-app update flow on a Robolectric main screen against a stub server. Each test
 * writes a newer version into the server's first settings row, waits for the update dialog, then
 * clicks one of its buttons. On the accept paths, download finds the download service the app
 * started and runs it in place. It then checks that a progress dialog was shown and that an
 * install Intent followed, and returns that Intent's file so the test can compare it with the
 * served bytes. The server is started before each test and stopped after it.
 */
package com.lordenix.android.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordenix.android.Download.DownloadProgressDialog;
import com.lordenix.android.Download.DownloadService;
import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.widgets.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeUpdateTest {
    /**
     * Started in setUp, where the APK is stored in it, and stopped in tearDown.
     */
    private StubServer server;
    /**
     * 300 * 1024 = 307200 random bytes, matching the "300KB" size the settings row shows; the
     * downloaded file must equal it byte for byte.
     */
    private final byte[] apk = new byte[300 * 1024];

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The fixed seed of 7 gives the same content on every run.
        new Random(7).nextBytes(apk);
        // Stored under the last path segment of apkUrl, which is also the name of the partial file
        // written in interruptedDownloadResumes.
        server.store.putFile("yxq66_2.1.0.apk", apk);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A newer version is offered; accepting downloads the APK with a progress dialog, then asks to install it. */
    @Test
    public void acceptUpdateDownloadsAndInstalls() throws Exception {
        Activity a = showUpdate(1);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The dialog must show the version, size and description that showUpdate wrote into the
        // settings row.
        assertTrue(TestSupport.visibleTexts(dialog.getWindow().getDecorView()).containsAll(
                Arrays.asList("版本号 : 2.1.0", "大小 : 300KB", "修复了一些问题")));
        dialog.findViewById(R.id.confirm_btn).performClick();

        File saved = download(a);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** A download broken off resumes where the saved part ends (a Range request) and the whole APK results. */
    @Test
    public void interruptedDownloadResumes() throws Exception {
        // The app's external files directory, where the partial file is placed before the download
        // starts; mkdirs makes sure the directory exists before writing into it.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        dir.mkdirs();
        try (FileOutputStream part = new FileOutputStream(new File(dir, "yxq66_2.1.0.apk"))) {
            // Only the first 100 * 1024 = 102400 bytes, a third of the APK; the final file must
            // still equal all 307200 bytes.
            part.write(apk, 0, 100 * 1024);
        }
        Activity a = showUpdate(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();

        File saved = download(a);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** A forced update offers leaving instead of later; refusing it leaves the app. */
    @Test
    public void refusingAForcedUpdateLeaves() throws Exception {
        Activity a = showUpdate(0);
        TextView refuse = ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn);
        // With androidIgnore 0 the cancel button reads "退出".
        assertEquals("退出", refuse.getText().toString());
        refuse.performClick();
        // Refusing the forced update must finish the activity.
        assertTrue(a.isFinishing());
    }

    /** The main screen while the server offers version 2.1.0 (androidIgnore 0: forced). */
    private Activity showUpdate(int androidIgnore) throws Exception {
        // Row 1 of the settings table, overwritten before the main screen is started so that its
        // update check sees version 2.1.0.
        JsonObject settings = server.store.table("settings").get(1);
        settings.addProperty("androidVersion", "2.1.0");
        settings.addProperty("androidDesc", "修复了一些问题");
        settings.addProperty("apkSize", "300KB");
        settings.addProperty("apkUrl", "http://cdn.example/yxq66_2.1.0.apk");
        // 1 lets the user postpone the update; 0 makes it forced, as refusingAForcedUpdateLeaves
        // checks.
        settings.addProperty("androidIgnore", androidIgnore);
        Activity a = Home.start(server);
        // Returns only once the latest dialog is a showing UpdateDialog, so callers can click its
        // buttons at once.
        Home.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** Runs the DownloadService the app started (the host's part) and returns the file the install Intent names. */
    private static File download(Activity a) {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService(); // MainActivity's ChatSendPicsService comes first
        // Passes over started services until the one for DownloadService, whose Intent carries
        // what the app asked to download.
        while (!DownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // handleIntent runs the service's work on this thread, so the download has run by the time
        // it returns.
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();

        // The install Intent is started after the download, so any started activity marks the end
        // of the download.
        Home.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        boolean progressShown = false;
        // getShownDialogs lists the dialogs shown during the test, so a progress dialog that is
        // already dismissed still counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) progressShown |= d instanceof DownloadProgressDialog;
        assertTrue(progressShown);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The path of the install Intent's data URI is the saved APK.
        return new File(install.getData().getPath());
    }
}
