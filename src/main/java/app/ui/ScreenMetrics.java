/*
 * Reads the default display's size and density once, at construction; the values are a snapshot
 * that does not follow later rotation, and only the height has a getter.
 */
package app.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    private int width;
    private int height;
    private float density;
    private int densityDpi;

    public ScreenMetrics(Activity activity) {
        loadMetrics(activity);
    }

    private void loadMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
    }

    public int getHeight() {
        return height;
    }
}
