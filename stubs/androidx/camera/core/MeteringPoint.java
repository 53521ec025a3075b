// Stands in for CameraX (androidx.camera.core.MeteringPoint, not served): a point on the preview, 0..1 each way.
package androidx.camera.core;

public class MeteringPoint {
    final float x;
    final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
