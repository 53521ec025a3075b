/*
 * Uploads the zipped log folder from the upload-log screen to a StandInServer, then checks the
 * success dialog and the zip's first entry. The server listens on the port of the uploadlog_url
 * resource, so it starts after the activity provides that string; tearDown stops it.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.view.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import app.config.AppPaths;
import app.util.AppLogger;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadLogActivityTest {
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadsTheZippedLogs() throws Exception {
        UploadLogActivity activity = Robolectric.buildActivity(UploadLogActivity.class).setup().get();
        // the upload address is the setting uploadlog_url (this machine's stand-in service)
        server = StandInServer.start(Uri.parse(activity.getString(R.string.uploadlog_url)).getPort());
        // Logging an error makes sure the error log file exists to be zipped.
        AppLogger.logError("upload log test");

        activity.findViewById(R.id.uploadlog_text_upload).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 of the confirm dialog starts the upload.
        confirm.findViewById(R.id.button1).performClick();

        // Waits for a ConfirmDialog other than the one just clicked, because the upload answers
        // off the main thread.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog() != confirm);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message);
        // The message reads "log upload succeeded".
        assertEquals("日志上传成功", message.getText().toString());
        // what was sent: the zip of the log folder
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(AppPaths.logDir + "dhlog.zip"))) {
            assertEquals(AppLogger.ERROR_LOG_FILE, zip.getNextEntry().getName());
        }
    }
}
