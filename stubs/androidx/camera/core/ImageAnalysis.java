// Stands in for CameraX (androidx.camera.core.ImageAnalysis, not served): keeps the analyzer; the device stand-in
// streams no preview frames.
package androidx.camera.core;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    int backpressureStrategy;
    int outputImageFormat = OUTPUT_IMAGE_FORMAT_YUV_420_888;
    Executor executor;
    Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public static class Builder {
        private final ImageAnalysis analysis = new ImageAnalysis();

        public Builder setTargetRotation(int rotation) {
            analysis.targetRotation = rotation;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            analysis.backpressureStrategy = strategy;
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            analysis.outputImageFormat = format;
            return this;
        }

        public ImageAnalysis build() {
            return analysis;
        }
    }
}
