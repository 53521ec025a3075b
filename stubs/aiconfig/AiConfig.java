// Stands in for the AI camera checks' settings (aiconfig.AiConfig, not in the sources): with no classifier model
// every check is off and nothing is blocked; thresholds are the classifier's plain defaults.
package aiconfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AiConfig {
    private static final AiConfig INSTANCE = new AiConfig();

    boolean fakeDetectEnabled;
    boolean fakeBlocked;
    boolean mismatchBlocked;
    boolean errorBlocked;
    boolean bingxiangEnabled;
    boolean huojiaEnabled;
    boolean gexiangEnabled;
    double sceneThreshold = 0.6;
    float fakeThreshold = 0.9f;

    public static AiConfig getInstance() {
        return INSTANCE;
    }

    /** File name (no extension) of a frame kept by the recapture check: time, separator, lens. */
    public String buildFileName(int lensFacing, String separator) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + separator + lensFacing;
    }

    public boolean isFakeDetectEnabled() {
        return fakeDetectEnabled;
    }

    public boolean isFakeBlocked() {
        return fakeBlocked;
    }

    public boolean isMismatchBlocked() {
        return mismatchBlocked;
    }

    public boolean isErrorBlocked() {
        return errorBlocked;
    }

    public boolean isBingxiangEnabled() {
        return bingxiangEnabled;
    }

    public boolean isHuojiaEnabled() {
        return huojiaEnabled;
    }

    public boolean isGexiangEnabled() {
        return gexiangEnabled;
    }

    public double getSceneThreshold() {
        return sceneThreshold;
    }

    public float getFakeThreshold() {
        return fakeThreshold;
    }
}
