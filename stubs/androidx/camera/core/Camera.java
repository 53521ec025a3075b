// Stands in for CameraX (androidx.camera.core.Camera, not served): the bound camera of the device stand-in.
package androidx.camera.core;

public class Camera {
    final int lensFacing;
    private final CameraInfo cameraInfo = new CameraInfo();
    private final CameraControl cameraControl = new CameraControl(cameraInfo);

    public Camera(CameraSelector selector) {
        this.lensFacing = selector.lensFacing;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
