package com.wellavan.dhcloud.module.thirdpart.zbar;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.thirdpart.zbar.ScanTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
    }

    @Test
    public void scanQRCodeAnswersThePageWithTheDecodedText() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        H5ContentActivity page = ScanTestSupport.openPage("scanQRCode");
        // send returns the call id that is later used to read the page's answer.
        String id = send(page, "scanQRCode", "{\"desc\":\"扫描货品\"}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, started).setup();
        CaptureActivity scan = controller.get();
        // The camera taken during setup is kept so its release on pause can be checked.
        Camera opened = ReflectionHelpers.getField(scan, "camera");
        scan.findViewById(R.id.order_capture_topbar_help).performClick();
        assertEquals(CaptureHelpActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // the help screen covers the scan: the camera is let go, and taken again on the way back
        controller.pause();
        assertTrue(shadowOf(opened).isReleased());
        controller.resume();

        // a preview frame of the camera's size (not the screen's), the code in the scan box
        Camera camera = Camera.open();
        scan.previewFrameCallback.onPreviewFrame(frame(camera, BarcodeFormat.QR_CODE, "ORDER-20240601-0001", 200, 200), camera);
        // Idling runs the decode result posted to the main thread, which finishes the scan and
        // answers the page.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scan.isFinishing());
        JSONObject answer = new JSONObject(answer(page, id));
        // The answer is a JSON object with errMsg "scanQRCode:ok" and the text in resultStr.
        assertEquals("scanQRCode:ok", answer.getString("errMsg"));
        assertEquals("ORDER-20240601-0001", answer.getString("resultStr"));
    }

    /** An h5:// code opens its page only on the app's server; another host's goes back to the page as a code. */
    @Test
    public void h5CodesOpenOnlyTheServersPages() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        H5ContentActivity page = ScanTestSupport.openPage("scanQRCode");
        String id = send(page, "scanQRCode", "{}");
        Intent opened = scan(shadowOf(page).getNextStartedActivity(), "h5://https://example.org/pay");
        assertNull(opened);
        // The code goes back to the page unchanged, as resultStr.
        assertEquals("h5://https://example.org/pay", new JSONObject(answer(page, id)).getString("resultStr"));

        // A second call on the same page; its id is not kept because this result is a started
        // screen.
        send(page, "scanQRCode", "{}");
        opened = scan(shadowOf(page).getNextStartedActivity(), "h5://" + AppHelper.getServerUrl() + "/h5fw/#/_react_/order");
        // The server's own page opens with a t query parameter appended.
        assertTrue(opened.getStringExtra("url").startsWith(AppHelper.getServerUrl() + "/h5fw/#/_react_/order?t="));
    }

    /** The scan screen reads the code; the screen it opens, if any. */
    private static Intent scan(Intent started, String code) throws Exception {
        // Each call builds a fresh scan screen from the Intent the page started.
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        Camera camera = Camera.open();
        scan.previewFrameCallback.onPreviewFrame(frame(camera, BarcodeFormat.QR_CODE, code, 200, 200), camera);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the code went back to the page instead of opening a screen.
        return shadowOf(scan).getNextStartedActivity();
    }
}
