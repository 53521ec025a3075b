// Stands in for CameraX (androidx.camera.core.CameraControl, not served): zoom within the lens range; focus always settles.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl {
    private final CameraInfo info;

    CameraControl(CameraInfo info) {
        this.info = info;
    }

    public ListenableFuture<Void> setZoomRatio(float ratio) {
        ZoomState old = info.zoomState.getValue();
        float zoom = Math.max(old.getMinZoomRatio(), Math.min(old.getMaxZoomRatio(), ratio));
        info.zoomState.postValue(new ZoomState(zoom, old.getMinZoomRatio(), old.getMaxZoomRatio()));
        return new ImmediateFuture<>(null);
    }

    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        return new ImmediateFuture<>(new FocusMeteringResult(true));
    }
}
