/*
 * Tests the continuous scan screen opened from an H5 page through nativeComponent. In PDA mode,
 * codes arrive as qince_SCANACTION broadcasts. Each code is refused if listed in canNotAddCodes,
 * and otherwise checked at outCodeCheckUrl; accepted codes fill the list. The page can pull the
 * list with getScanResult, or receive it when OK returns result code 10089. setUp signs in and
 * grants camera permission; tearDown closes pages and stops the server. The second test checks
 * that choosing the phone tab again keeps the same camera.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.call;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ListView;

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
public class ContinuousScanCaptureActivityNewTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.startSignedIn(0);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
        server.stop();
    }

    @Test
    public void pdaScansAreCheckedAndReturnedToThePage() throws Exception {
        H5ContentActivity page = ScanTestSupport.openPage("nativeComponent");
        // canNotAddCodes is refused locally with the canNotAddTips toast; other codes are checked
        // at the outCodeCheckUrl path on the server.
        JSONObject params = new JSONObject().put("outCodeCheckUrl", "/scan/scanCheck.action")
                .put("canNotAddCodes", "6901234560039").put("canNotAddTips", "该商品已停售");
        // The params travel as a JSON string inside the android object, next to the class name to
        // open.
        String id = send(page, "nativeComponent", new JSONObject().put("android", new JSONObject()
                .put("name", ContinuousScanCaptureActivityNew.class.getName()).put("params", params.toString())).toString());
        // The screen is started for a result; its Intent builds the scan screen and later routes
        // the result back to the page.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();

        ContinuousScanCaptureActivityNew scan = Robolectric.buildActivity(ContinuousScanCaptureActivityNew.class, started.intent).setup().get();
        // Switches to PDA mode, where codes come from broadcasts rather than the camera.
        scan.findViewById(R.id.tvPDAScan).performClick();
        ListView list = scan.findViewById(R.id.listview_yabao);

        // the PDA's scan head broadcasts each code (set up by com.android.scanner.service_settings)
        scan.sendBroadcast(new Intent("qince_SCANACTION").putExtra("scannerdata", "6901234560039\n"));
        // One idle delivers the broadcast. The blocked code is refused with the "product
        // discontinued" toast, with no wait for the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该商品已停售", ShadowToast.getTextOfLatestToast());

        scan.sendBroadcast(new Intent("qince_SCANACTION").putExtra("scannerdata", "6901234560022\n"));
        // An allowed code is checked by the service off the main thread, and the list grows to one
        // row once the answer arrives.
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scan.sendBroadcast(new Intent("qince_SCANACTION").putExtra("scannerdata", "6901234560099\n"));
        // The service does not know this code, so the toast says the barcode does not exist and no
        // row is added.
        waitFor(() -> "条码6901234560099不存在".equals(ShadowToast.getTextOfLatestToast()));

        // call returns the answer directly. getScanResult gives the current list as a JSON array
        // string in result, still one row.
        String pulled = call(page, "nativeComponent", "{\"android\":{\"type\":\"getScanResult\"}}");
        assertEquals(1, new JSONArray(new JSONObject(pulled).getString("result")).length());

        scan.findViewById(R.id.tvOK).performClick();
        // OK sets 10089 as the result code.
        assertEquals(10089, shadowOf(scan).getResultCode());
        // Robolectric does not deliver the result by itself, so receiveResult hands 10089 to the
        // page, which then answers the original call.
        shadowOf(page).receiveResult(started.intent, 10089, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The first row holds the accepted code and the product name the service returned for it.
        JSONObject row = new JSONArray(new JSONObject(answer(page, id)).getString("result")).getJSONObject(0);
        assertEquals("6901234560022", row.getString("scanCode"));
        assertEquals("清泉苏打水", row.getString("pdName"));
    }

    @Test
    public void tappingThePhoneTabAgainKeepsItsCamera() throws Exception {
        // Built straight from a nativeComponent Intent with only a title, without any page.
        Intent intent = H5TestSupport.nativeComponent(ContinuousScanCaptureActivityNew.class, new JSONObject().put("title", "扫码"));
        ContinuousScanCaptureActivityNew scan = Robolectric.buildActivity(ContinuousScanCaptureActivityNew.class, intent).setup().get();
        // Reports the preview surface as created, after which the camera manager holds a camera.
        ScanTestSupport.surfaceCreated(scan.findViewById(R.id.capture_preview));
        Camera camera = scan.getCameraManager().getCamera();

        scan.findViewById(R.id.tvPhoneScan).performClick();
        // Tapping the phone tab while it is already chosen keeps the same Camera object and does
        // not release it.
        assertSame(camera, scan.getCameraManager().getCamera());
        assertFalse(shadowOf(camera).isReleased());
    }
}
