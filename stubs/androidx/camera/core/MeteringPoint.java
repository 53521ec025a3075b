// Stands in for CameraX (androidx.camera.core.MeteringPoint, not served): a point on the preview.
package androidx.camera.core;

public class MeteringPoint {
}
