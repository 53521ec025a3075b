// Stands in for the on-device image classifier's result type (recognize.RecognizeResult, not in the sources).
package recognize;

public class RecognizeResult {
    public static class Label {
        private final String label;
        private final float confidence;

        public Label(String label, float confidence) {
            this.label = label;
            this.confidence = confidence;
        }

        public String getLabel() {
            return label;
        }

        public float getConfidence() {
            return confidence;
        }

        @Override
        public String toString() {
            return label + ":" + confidence;
        }
    }
}
