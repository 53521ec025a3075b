/*
 * Debounces taps with a single timestamp shared by all callers.
 */
package app.ui;

/**
 * Tells a repeated tap: true when the last tap was less than 1000 ms ago.
 */
public class ClickUtil {
    private static long lastClick;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Every call moves the timestamp, fast or not, so taps 600 ms apart all count as fast.
        boolean fast = now - lastClick < 1000;
        lastClick = now;
        return fast;
    }
}
