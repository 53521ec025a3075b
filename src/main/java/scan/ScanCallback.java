/*
 * Contract between a scanning screen and the decoding handler. The screen supplies its camera,
 * handler, activity, scan region and image path, and receives frames, decoded results and state
 * changes; the three state hooks do nothing by default.
 */
package scan;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;

import camera.CameraManager;

import com.google.zxing.Result;

/**
 * 扫码页面交给 decoding.CaptureHandler 的接口
 */
public interface ScanCallback {

    CameraManager getCameraManager();

    Handler getHandler();

    Activity getActivity();

    /** 每一帧预览(用于检测环境亮度) */
    void onPreviewFrame(byte[] data);

    void onScanResult(Result result);

    /** 扫描框, 以竖屏预览图(宽为预览高度)的坐标表示 */
    Rect getScanRect();

    String getImagePath();

    default void onDecodeStart() {
    }

    default void onDecodeStop() {
    }

    /** 预览状态: 1 开始, 0 停止 */
    default void onPreviewStateChanged(int state) {
    }
}
