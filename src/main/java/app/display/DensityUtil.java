/*
 * Converts pixels to scaled pixels, rounding to the nearest whole number.
 */
package app.display;

import android.content.Context;

/**
 * px 与 sp 换算
 */
public class DensityUtil {

    /** px 换算为 sp */
    public static int convertPx(Context context, int px) {
        // Example: with scaledDensity 3, 32 px gives 10.67 + 0.5, which the cast cuts down to 11.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
