// Stands in for CameraX (androidx.camera.core.CameraSelector, not served): front or back lens; the device stand-in has one plain camera.
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    public static class Builder {

        /**
         * The lens is ignored; CameraX's builder adds it as a filter.
         */
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
