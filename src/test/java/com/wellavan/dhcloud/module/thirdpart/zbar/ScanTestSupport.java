/*
 * Helpers for the scan tests. openPage gives an H5 page with the named APIs allowed, frame draws a
 * barcode into a preview-sized NV21 buffer, and surfaceCreated fires the preview's SurfaceHolder
 * callbacks so the screen can start on it.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import app.util.AppHelper;

/** An H5 page allowed the given apis, and the camera's side of a scan: the preview surface and its frames. */
public class ScanTestSupport {

    public static H5ContentActivity openPage(String... apis) throws Exception {
        H5ContentActivity page = H5TestSupport.open(new Intent()
                .putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/goods?isFromApp=1")).get();
        H5TestSupport.allow(page, apis);
        return page;
    }

    /** A camera preview frame (NV21, the camera's preview size) with the code drawn in its middle. */
    static byte[] frame(Camera camera, BarcodeFormat format, String text, int width, int height) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // MultiFormatWriter takes width and height as a minimum, so the code can come out larger;
        // it must still fit inside the preview, or left or top goes negative and the writes below
        // miss the code's place.
        BitMatrix code = new MultiFormatWriter().encode(text, format, width, height);
        // NV21 is a full-size luminance plane followed by half as many interleaved chroma bytes: a
        // 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 luminance with 128 chroma gives a plain white frame, so only the code's black
        // modules stand out.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // A 300x120 code in a 640x480 preview starts at left 170, top 180.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** The preview surface comes up, as the platform reports it to the screen's SurfaceHolder callbacks. */
    static void surfaceCreated(SurfaceView preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied to an array first, so a callback that adds or removes one while
        // it runs doesn't disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }
}
