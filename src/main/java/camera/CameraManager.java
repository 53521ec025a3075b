/*
 * Manages one Camera instance for the scan screen. openDriver opens it once, and the SurfaceHolder
 * overload also sets portrait orientation and the preview surface. Flash changes go through the
 * camera parameters, and closeDriver releases the camera so it can be opened again. The
 * constructor does not keep its context.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码页面的相机: 打开后置摄像头, 竖屏预览, 闪光灯开关
 */
public class CameraManager {

    private Camera camera;

    public CameraManager(Context context) {
    }

    public void openDriver() throws IOException {
        // Repeated calls reuse the open camera instead of opening it twice.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null on a device without a back-facing camera, hence the
            // explicit error.
            if (camera == null) {
                throw new IOException("没有可用的相机");
            }
        }
    }

    /** 打开相机并把预览显示到 holder 上, 预览旋转90度适配竖屏 */
    public void openDriver(SurfaceHolder holder) throws IOException {
        openDriver();
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    public boolean isOpen() {
        return camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    /** 预览帧的尺寸(横向: width 为长边) */
    public Camera.Size getPreviewSize() {
        // Needs an open camera; after closeDriver the null camera makes this throw.
        return camera.getParameters().getPreviewSize();
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        // Does nothing while the camera is closed. The read-modify-write keeps the other
        // parameters.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview callback is cleared before stopping so no frame arrives during release.
            // Nulling camera afterwards makes isOpen false and lets openDriver reopen it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
