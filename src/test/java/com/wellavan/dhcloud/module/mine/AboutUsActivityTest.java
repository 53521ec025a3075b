/*
 * Drives the about-us screen against a StandInServer that MineTestSupport has signed in.
 * openWithNewVersion runs a real version check so that AppHelper holds hint version 9.9.9 and a
 * download URL on that server, then builds the screen. upgradeNow clicks the version row and the
 * dialog's button1, and assertInstalled waits for the install Intent and compares the saved APK
 * bytes. The server field is shared with tearDown, which stops it only when it is non-null, so a
 * test that stops it early must null it. The last test needs no server and checks the agreement,
 * privacy and hotline rows.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;

import app.login.request.VersionCheckRequest;
import app.request.RetryRequestExecutor;
import app.util.AppHelper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    /**
     * Set only by openWithNewVersion and null in tests that never call it, which is why tearDown
     * checks it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The screen after the version check the home sends on start stored the hint version and URL. */
    private AboutUsActivity openWithNewVersion() throws Exception {
        server = MineTestSupport.startSignedIn(0);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The static cache is reached by reflection and emptied, so the next FileProvider lookup
        // builds its paths from this test's directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Emptying the hint first means the wait below can pass only on this check's answer, not
        // on a value left by an earlier test.
        AppHelper.setHintVersion("");
        // The answer arrives off the main thread, so the result is polled with waitFor rather than
        // read at once.
        RetryRequestExecutor.getInstance().execute(new VersionCheckRequest(null));
        // Both parts must hold: version 9.9.9, and a hint URL under the current server URL plus
        // "/". A URL on an earlier test's port fails the prefix check.
        waitFor(() -> "9.9.9".equals(AppHelper.getHintVersion()) && AppHelper.getHintUrl().startsWith(AppHelper.getServerUrl() + "/"));
        // The activity is built only after the hint is stored, so its version label already shows
        // the new version.
        return Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    private static void upgradeNow(AboutUsActivity activity) {
        activity.findViewById(R.id.aboutUs_rl_versionCheck).performClick();
        // The latest dialog is the upgrade prompt opened by the row click, and its button1 starts
        // the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    private static void assertInstalled(AboutUsActivity activity, byte[] content) throws Exception {
        // The download runs on a worker thread. peek is used while waiting so the Intent is not
        // consumed before getNextStartedActivity reads it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected name is the version followed by the URL's last segment: "9.9.9" +
        // "dhcloud-9.9.9.apk", under download in the external cache directory.
        File apk = new File(activity.getExternalCacheDir(), "download/9.9.9dhcloud-9.9.9.apk");
        assertArrayEquals(content, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void upgradeDownloadsAndInstallsTheNewVersion() throws Exception {
        AboutUsActivity activity = openWithNewVersion();
        // The label reads "new version 9.9.9 found", which shows that the stored hint reached the
        // screen.
        assertEquals("发现新版本9.9.9!", ((TextView) activity.findViewById(R.id.aboutUs_text_versionValue)).getText().toString());
        upgradeNow(activity);
        assertInstalled(activity, server.storedFile("/download/dhcloud-9.9.9.apk"));
    }

    @Test
    public void upgradeSentWithoutContentLengthInstalls() throws Exception {
        AboutUsActivity activity = openWithNewVersion();
        // Read from the signed-in server before the hint URL is moved to the chunked host.
        byte[] apk = server.storedFile("/download/dhcloud-9.9.9.apk");
        // a file host answering in chunks, with no Content-Length
        HttpServer chunked = MineTestSupport.chunkedHost(apk);
        try {
            // Only the hint URL is repointed; the screen still offers the upgrade and now
            // downloads from the chunked host.
            AppHelper.setHintUrl("http://127.0.0.1:" + chunked.getAddress().getPort() + "/download/dhcloud-9.9.9.apk");
            upgradeNow(activity);
            assertInstalled(activity, apk);
        } finally {
            // Stopped with no delay in finally, so a failed assertion does not leave the host
            // running.
            chunked.stop(0);
        }
    }

    @Test
    public void failedUpgradeDownloadClosesTheProgress() throws Exception {
        AboutUsActivity activity = openWithNewVersion();
        server.stop();// the download host can't be reached
        // Nulled so that tearDown does not stop the server a second time.
        server = null;
        upgradeNow(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Right after the click, the newest dialog is the download progress, shown before the
        // failing download ends.
        assertTrue(progress.isShowing());
        // Passes only once the failure closes the dialog; a progress dialog left open makes
        // waitFor time out.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void agreementPrivacyAndHotLine() {
        // No server is started, because these rows only start screens or show a popup.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        activity.findViewById(R.id.aboutUs_rl_serviceAgreement).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5ContentActivity.class.getName(), agreement.getComponent().getClassName());
        activity.findViewById(R.id.aboutUs_rl_privacy).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("privacyPolicy"));

        activity.findViewById(R.id.aboutUs_rl_salesHotLine).performClick();
        // The hotline row shows a PopupWindow, read from the application's shadow; its
        // relation_button1 starts the dial.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.relation_button1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the string resource, so the check follows any change to it.
        assertEquals("tel:" + activity.getString(R.string.mobile_sales_hot_line), dial.getDataString());
    }
}
