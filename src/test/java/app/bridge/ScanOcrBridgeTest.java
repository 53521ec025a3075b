/*
 * Tests of the getOCR bridge call on an opened H5ContentActivity. Without OCR keys in AppHelper,
 * the call only raises a confirm dialog whose message is the ocr_nokey string. With keys, mounted
 * external storage and the camera permission, it starts CameraShootActivity in OCR mode. The test
 * then drives that screen by hand, taking and using a photo, and reads the reply the page gets.
 * tearDown closes every page so the next test starts clean.
 */
package app.bridge;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.awaitAnswer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static com.wellavan.dhcloud.module.thirdpart.zbar.ScanTestSupport.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class ScanOcrBridgeTest {

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
    }

    @Test
    public void withoutTheSuppliersOcrKeysADialogSaysSo() throws Exception {
        H5ContentActivity page = openPage("getOCR");
        send(page, "getOCR", "{}");
        // The outcome is read from the latest dialog's confirm_message view rather than from a
        // reply to the page.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message);
        assertEquals(page.getString(R.string.ocr_nokey), message.getText().toString());
    }

    @Test
    public void getOcrShootsInOcrModeAndAnswersThePage() throws Exception {
        // Storage state, camera permission and both keys are what set this test apart from the
        // first, which answers with a dialog instead of opening the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHelper.setOcrApiKey("ocr-ak");
        AppHelper.setOcrSecretKey("ocr-sk");
        H5ContentActivity page = openPage("getOCR");
        // Width and height go as strings, and send returns the id by which the later reply is
        // found.
        String id = send(page, "getOCR", "{\"width\":\"300\",\"height\":\"120\"}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CameraShootActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isocr", false));

        // The camera screen is built from the very intent the page started, so it runs with the
        // isocr extra the page set.
        CameraShootActivity camera = Robolectric.buildActivity(CameraShootActivity.class, started).setup().get();
        // Idling the main looper for 200 ms lets the queued work named in the trailing comment run
        // before the shutter is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));// the OCR token
        camera.findViewById(R.id.takePhoto).performClick();
        // waitFor polls until usePhoto becomes visible, the sign that the shot is done, before it
        // is clicked.
        waitFor(() -> camera.findViewById(R.id.usePhoto).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.usePhoto).performClick();

        // the recognition service can't be had: its stand-in finds no words
        JSONObject answer = new JSONObject(awaitAnswer(page, id));
        assertEquals("getOCR:ok", answer.getString("errMsg"));
        assertEquals("", answer.getString("OCR_RESULT"));
        // Using the photo both answers the page and finishes the camera screen.
        assertTrue(camera.isFinishing());
    }
}
