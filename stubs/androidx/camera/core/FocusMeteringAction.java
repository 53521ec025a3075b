// Stands in for CameraX (androidx.camera.core.FocusMeteringAction, not served).
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public class FocusMeteringAction {
    public static final int FLAG_AF = 1;

    public static class Builder {

        /**
         * Point and flags are dropped; CameraX's action keeps them.
         */
        public Builder(MeteringPoint point, int flags) {
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
