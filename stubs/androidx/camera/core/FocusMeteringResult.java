// Stands in for CameraX (androidx.camera.core.FocusMeteringResult, not served).
package androidx.camera.core;

public class FocusMeteringResult {
    private final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
