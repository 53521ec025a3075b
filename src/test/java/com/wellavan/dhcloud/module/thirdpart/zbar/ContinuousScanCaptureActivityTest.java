/*
 * Drives the continuous scan screen end to end. The H5 page asks nativeComponent to open
 * ContinuousScanCaptureActivity, and the test builds that screen from the intent the page started,
 * brings up its preview surface and feeds it camera frames holding EAN-13 codes. Each new code is
 * checked on the server before it joins the list. A repeated code only changes the tip line, and a
 * code the server rejects raises a toast and stays out of the list. Pressing OK ends the screen
 * with result 10087, which the test hands back to the page so the page's pending call gets its
 * answer.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import static com.wellavan.dhcloud.module.thirdpart.zbar.ScanTestSupport.frame;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;
import com.wellavan.dhcloud.module.mine.MineTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContinuousScanCaptureActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Camera permission is granted up front so the scan screen can open the camera without
        // asking.
        server = MineTestSupport.startSignedIn(0);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
        server.stop();
    }

    @Test
    public void checksEachCodeOnTheServerAndHandsTheListToThePage() throws Exception {
        H5ContentActivity page = ScanTestSupport.openPage("nativeComponent");
        JSONObject params = new JSONObject().put("outCodeCheckParam", "{\"billType\":\"in\"}")
                .put("outCodeCheckUrl", "/scan/codeCheck.action").put("title", "入库扫码");
        String id = send(page, "nativeComponent", new JSONObject().put("android", new JSONObject()
                .put("name", ContinuousScanCaptureActivity.class.getName()).put("params", params.toString())).toString());
        // Robolectric records the start instead of running it; its intent carries the params built
        // above into the screen built next.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(116, started.requestCode);

        ContinuousScanCaptureActivity scan = Robolectric.buildActivity(ContinuousScanCaptureActivity.class, started.intent).setup().get();
        // Robolectric never creates the surface itself, so the callbacks are fired by hand before
        // the camera is read.
        ScanTestSupport.surfaceCreated(scan.findViewById(R.id.capture_preview));
        Camera camera = scan.getCameraManager().getCamera();
        ListView list = scan.findViewById(R.id.listview_yabao);

        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.EAN_13, "6901234560015", 300, 120));
        waitFor(() -> list.getAdapter().getCount() == 1);// 清泉矿泉水 passed the server's check
        assertEquals("1、6901234560015", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Moves the main looper's clock on by a second, running any delayed work, before the same
        // code is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.EAN_13, "6901234560015", 300, 120));
        // Checked without waitFor, so the repeat's tip must be set within the preview callback
        // itself.
        assertEquals("6901234560015" + scan.getString(R.string.scan_697_6), ((TextView) scan.findViewById(R.id.tvTip)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.EAN_13, "6901234560046", 300, 120));
        waitFor(() -> "条码6901234560046不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected code leaves the list at its one row.
        assertEquals(1, list.getAdapter().getCount());

        scan.findViewById(R.id.tvOK).performClick();
        assertEquals(10087, shadowOf(scan).getResultCode());
        // Robolectric delivers no result by itself; receiveResult passes it to the page, and
        // idling the looper lets the page post its answer to call id.
        shadowOf(page).receiveResult(started.intent, 10087, null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = new JSONObject(answer(page, id));
        assertEquals("nativeComponent:ok", answer.getString("errMsg"));
        JSONObject row = new JSONArray(answer.getString("result")).getJSONObject(0);
        assertEquals("P1", row.getString("pdCode"));
        assertEquals("6901234560015", row.getString("scan_code"));
    }
}
