// Stands in for CameraX (androidx.camera.core.ImageCaptureException, not served).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
