package com.wellavan.dhcloud.module.thirdpart.zbar;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.thirdpart.zbar.ScanTestSupport.frame;
import static org.junit.Assert.assertEquals;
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
        String id = send(page, "scanQRCode", "{\"desc\":\"扫描货品\"}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());

        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        scan.findViewById(R.id.order_capture_topbar_help).performClick();
        assertEquals(CaptureHelpActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        // a preview frame of the camera's size (not the screen's), the code in the scan box
        Camera camera = Camera.open();
        scan.previewFrameCallback.onPreviewFrame(frame(camera, BarcodeFormat.QR_CODE, "ORDER-20240601-0001", 200, 200), camera);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scan.isFinishing());
        JSONObject answer = new JSONObject(answer(page, id));
        assertEquals("scanQRCode:ok", answer.getString("errMsg"));
        assertEquals("ORDER-20240601-0001", answer.getString("resultStr"));
    }
}
