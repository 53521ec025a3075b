/*
 * Decodes codes from live camera preview frames with a ZXing reader limited to the formats that
 * decodeMode selects. The constructor registers itself as the preview callback and starts the
 * preview. Every frame is passed to the callback, and while decoding is on, the scan-box area is
 * cropped and decoded. A hit switches decoding off. quitSynchronously detaches from the camera and
 * stops the preview.
 */
package decoding;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import camera.CameraManager;
import scan.ScanCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.wellavan.dhcloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 连续扫码: 开始预览, 在扫描框内解码每一帧; 扫到后暂停解码, 收到 R.id.restart_preview 后继续
 */
public class CaptureHandler extends Handler implements Camera.PreviewCallback {
    /** 解码模式: 条码, 二维码, 两者之和(0x300)为全部 */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    private final ScanCallback callback;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Shared by onPreviewFrame and handleMessage. While it is false, frames still reach
     * callback.onPreviewFrame but are not decoded.
     */
    private boolean decoding = true;

    public CaptureHandler(ScanCallback callback, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.cameraManager = cameraManager;
        List<BarcodeFormat> formats = new ArrayList<>();
        // Mode bits combine, so 0x300 enables both lists; a mode with neither bit passes an empty
        // format list.
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODABAR, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.ITF));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Asks the reader to spend more effort on each frame.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        // The camera must already be open; the preview starts as soon as the handler is built.
        Camera camera = cameraManager.getCamera();
        camera.setPreviewCallback(this);
        camera.startPreview();
        // 1 here and 0 in quitSynchronously report whether the preview is running.
        callback.onPreviewStateChanged(1);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        callback.onPreviewFrame(data);
        if (!decoding) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // 扫描框是竖屏坐标, 预览帧是横向的: 竖屏的 (x, y) 是横向的 (y, 高 - x)
        int left = 0, top = 0, width = size.width, height = size.height;
        // Without a scan box, the whole frame is decoded.
        Rect rect = callback.getScanRect();
        // Example with a 1920x1080 frame and a portrait box from (200,400) to (880,1080): left is
        // 400, top is 1080-880=200, and width and height are both 680. A box reaching past the
        // frame is clamped to its edges.
        if (rect != null) {
            left = Math.max(0, rect.top);
            top = Math.max(0, size.height - rect.right);
            width = Math.min(rect.height(), size.width - left);
            height = Math.min(rect.width(), size.height - top);
        }
        Result result = null;
        // onDecodeStart and onDecodeStop bracket every attempt, including one that finds nothing.
        callback.onDecodeStart();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    left, top, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // 本帧没有码
        } finally {
            // Reset runs after every attempt, found or not, so no decoder state carries into the
            // next frame.
            reader.reset();
        }
        callback.onDecodeStop();
        if (result != null) {
            // Switched off before reporting, so frames that arrive while the result is handled are
            // not decoded again.
            decoding = false;
            callback.onScanResult(result);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Every other message is ignored.
        if (msg.what == R.id.restart_preview) {
            decoding = true;
        }
    }

    public void quitSynchronously() {
        decoding = false;
        // Dropping a queued restart keeps it from turning decoding back on after quitting.
        removeMessages(R.id.restart_preview);
        Camera camera = cameraManager.getCamera();
        if (camera != null) {
            // The callback is cleared before stopping, so no further frames reach this handler.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        callback.onPreviewStateChanged(0);
    }
}
