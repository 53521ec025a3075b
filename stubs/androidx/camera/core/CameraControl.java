// Stands in for CameraX (androidx.camera.core.CameraControl, not served): zoom and focus of a device that has
// no lens; focus always settles.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl {

    /**
     * Every ratio succeeds here; CameraX fails out-of-range ones.
     */
    public ListenableFuture<Void> setZoomRatio(float ratio) {
        return new ImmediateFuture<>(null);
    }

    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        return new ImmediateFuture<>(new FocusMeteringResult(true));
    }
}
