// Stands in for CameraX (androidx.camera.core.Preview, not served): the preview shows nothing on the JVM.
package androidx.camera.core;

public class Preview extends UseCase {
    public interface SurfaceProvider {
    }

    /**
     * Ignored here; CameraX starts streaming preview frames to the provider.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        private final Preview preview = new Preview();

        public Builder setTargetAspectRatio(int ratio) {
            preview.targetAspectRatio = ratio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return preview;
        }
    }
}
