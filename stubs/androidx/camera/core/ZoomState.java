// Stands in for CameraX (androidx.camera.core.ZoomState, not served).
package androidx.camera.core;

/**
 * Unlike CameraX, where ZoomState is an interface that also gives the current and linear zoom,
 * this class holds only the range.
 */
public class ZoomState {
    private final float minZoomRatio;
    private final float maxZoomRatio;

    ZoomState(float minZoomRatio, float maxZoomRatio) {
        this.minZoomRatio = minZoomRatio;
        this.maxZoomRatio = maxZoomRatio;
    }

    public float getMinZoomRatio() {
        return minZoomRatio;
    }

    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }
}
