// Stands in for CameraX (androidx.camera.core.ImageAnalysis, not served): the device stand-in streams no preview
// frames, so the analyzer is never called.
package androidx.camera.core;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
    }

    public static class Builder {

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            return this;
        }

        /**
         * Rotation, backpressure and format are ignored here; CameraX applies them to the built
         * analysis.
         */
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
