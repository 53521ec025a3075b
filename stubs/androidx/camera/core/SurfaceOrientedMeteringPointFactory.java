// Stands in for CameraX (androidx.camera.core.SurfaceOrientedMeteringPointFactory, not served).
package androidx.camera.core;

public class SurfaceOrientedMeteringPointFactory {

    public SurfaceOrientedMeteringPointFactory(float width, float height) {
    }

    /**
     * The coordinates are ignored here; CameraX maps them onto the surface.
     */
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
