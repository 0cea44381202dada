/*
 * Tests the whole update path: the plugin's checkUpdate call, the server's reply, the dialog, the
 * download with its checksum and the install intent. serve copies the packed apk into a temporary
 * folder, starts an UpdateServer on update.host's port offering it as version 2 for one package
 * and channel, restarts MainApp on emulated storage and builds MainActivity; the server is stopped
 * after each test. Answers arrive later, so helpers poll the main looper with await. checkUpdate
 * answers 0 when an update is offered, 1 when none is, 2 for a package the server does not serve
 * and -2 when no server answers.
 */
package com.calmenex.baolongreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.app.update.R;
import com.android.app.update.UpdateManager;
import com.android.app.update.server.UpdateServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The update check over "checkUpdate" against the update server stand-in, the dialog and the install. */
public class UpdateTest extends AppTestCase {
    /**
     * Must equal the app's package for the server to offer an update; another package answers 2.
     */
    private static final String PACKAGE = "com.calmenex.baolongreader";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private File apk;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts the server at update.host offering the apk that the build packed, as version 2. */
    private void serve(String packageName, String channel, int type) throws Exception {
        apk = folder.newFile("reader.apk");
        // REPLACE_EXISTING is needed because newFile has already created an empty reader.apk.
        Files.copy(Paths.get("target/app.apk"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        int port = URI.create(System.getProperty("update.host")).getPort();
        server = new UpdateServer(port, apk, packageName, channel, 2, type, "修复了一些问题");
        // MainApp is started again on emulated storage so the update manager has a download
        // folder.
        MainAppTest.startOnEmulatedStorage();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private int checkUpdate() throws Exception {
        Dart dart = call(activity, DEVICE, "checkUpdate", null);
        // await gives false after ten seconds, so a missing answer fails here instead of hanging.
        assertTrue(await(() -> !dart.answers.isEmpty()));
        return (Integer) dart.answers.get(0);
    }

    private boolean reported(int result) throws Exception {
        // Waits for the server's log of a type 2 report carrying this result code.
        return await(() -> logs("UpdateServer").contains("report type 2 result " + result));
    }

    /** Checks, and presses OK in the dialog that shows the update. */
    private Dialog checkAndAccept() throws Exception {
        assertEquals(0, checkUpdate());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_update_ok).performClick();
        return dialog;
    }

    @Test
    public void updateShowsTheDialogAndCancelDismissesIt() throws Exception {
        serve(PACKAGE, "official", 1);
        assertEquals(0, checkUpdate());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tv_dialog_update_message)).getText().toString());
        // The size line is the apk length in megabytes to two decimals, e.g. 3,145,728 bytes shows
        // as 文件大小：3.00M.
        assertEquals(String.format("文件大小：%.2fM", apk.length() / 1024.0 / 1024.0),
                ((TextView) dialog.findViewById(R.id.tv_dialog_update_fileSize)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_update_cancel).performClick();
        // The looper is idled so any pending dismissal runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okInTheDialogRecreatedByARotationReportsAFailure() throws Exception {
        serve(PACKAGE, "official", 1);
        assertEquals(0, checkUpdate());
        // Recreating the activity, as a rotation does, shows the dialog again; OK in that dialog
        // reports result 2.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_update_ok).performClick();
        assertTrue(reported(2));
    }

    @Test
    public void noUpdateForAnotherChannelOrAnUpToDateApp() throws Exception {
        serve(PACKAGE, "huawei", 1);
        assertEquals(1, checkUpdate());
        server.stop();
        // An offered version 1 is not newer than the installed app, so the answer is again 1.
        server = new UpdateServer(URI.create(System.getProperty("update.host")).getPort(), apk, PACKAGE, "official", 1, 1, "");
        assertEquals(1, checkUpdate());
    }

    @Test
    public void serverErrorsAndNetworkFailures() throws Exception {
        serve("com.other.app", "official", 1);
        assertEquals(2, checkUpdate());
        server.stop();
        // Clearing server keeps stopServer from stopping it twice; with nothing listening the
        // check answers -2.
        server = null;
        assertEquals(-2, checkUpdate());
    }

    @Test
    public void acceptedUpdateDownloadsAndInstalls() throws Exception {
        serve(PACKAGE, "official", 1);
        // Allowing package installs lets the flow reach the install intent instead of the settings
        // screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog dialog = checkAndAccept();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_dialog_update_progress).getVisibility());
        // By the time result 1 is reported, the bar is at 100 and a type 1 report with result 0
        // has been logged.
        assertTrue(reported(1));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_dialog_update_progressbar)).getProgress());
        assertTrue(logs("UpdateServer").contains("report type 1 result 0"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk is handed over through a FileProvider content URI with the package-archive MIME
        // type.
        assertEquals("com.example.bookapp.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aDownloadThatFailsItsChecksumIsRemoved() throws Exception {
        serve(PACKAGE, "official", 1);
        assertEquals(0, checkUpdate());
        // Overwriting the served file after the check makes its MD5 differ from the announced one,
        // so the download reports 3 and is deleted.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_update_ok).performClick();
        assertTrue(reported(3));
        File[] downloads = new File(UpdateManager.getInstance().getFolder()).listFiles();
        // listFiles gives null if the folder is gone, so both null and empty pass.
        assertTrue(downloads == null || downloads.length == 0);
    }

    @Test
    public void forcedUpdateWithoutInstallPermissionOpensSettingsAndShowsAgain() throws Exception {
        serve(PACKAGE, "official", 2);
        Dialog dialog = checkAndAccept();
        // A forced update, type 2, hides the cancel button.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_update_cancel).getVisibility());
        assertTrue(reported(6));
        // Without install permission the app reports 6, opens the unknown-sources settings and
        // shows a new dialog.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
