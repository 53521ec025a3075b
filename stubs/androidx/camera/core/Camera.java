// Stands in for CameraX (androidx.camera.core.Camera, not served): the bound camera of the device stand-in.
package androidx.camera.core;

public class Camera {
    private final CameraInfo cameraInfo = new CameraInfo();
    private final CameraControl cameraControl = new CameraControl();

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
