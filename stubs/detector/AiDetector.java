// Stands in for the on-device scene/recapture classifier (detector.AiDetector: a model engine, not in the sources).
// No model is loaded, so every classification gives no labels, which the camera treats as "not recognized".
package detector;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import recognize.RecognizeResult;

public class AiDetector {
    public static final String NAME_SEPARATOR = "_";
    public static final float FAKE_THRESHOLD = 0.9f;

    private static AiDetector instance;

    public static synchronized AiDetector getInstance(Context context) {
        if (instance == null) {
            instance = new AiDetector();
        }
        return instance;
    }

    public int getInputSize() {
        return 224;
    }

    public List<RecognizeResult.Label> classifyScene(Bitmap bitmap) {
        return new ArrayList<>();
    }

    public List<RecognizeResult.Label> classifyFake(Bitmap bitmap) {
        return new ArrayList<>();
    }

    public void release() {
        synchronized (AiDetector.class) {
            instance = null;
        }
    }
}
