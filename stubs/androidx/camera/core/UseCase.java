// Stands in for CameraX (androidx.camera.core.UseCase, not served): a use case knows the camera it is bound to.
package androidx.camera.core;

public abstract class UseCase {
    Camera camera;
    int targetAspectRatio;

    /** Called by the camera provider when the use case is bound (or unbound, with null). */
    public void attach(Camera camera) {
        this.camera = camera;
    }
}
