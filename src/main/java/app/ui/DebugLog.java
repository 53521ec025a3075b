/*
 * Writes info-level messages under one tag while enabled is true, prefixed with the class and
 * method that called log.
 */
package app.ui;

import android.util.Log;

/**
 * Logger that prefixes messages with the calling class and method.
 */
public class DebugLog {
    public static boolean enabled = false;
    public static String tag = "AppLog";

    protected static String formatMessage(String msg) {
        // Frame 0 is this method and frame 1 is log, so frame 2 is log's caller.
        StackTraceElement trace = (new Throwable().fillInStackTrace())
                .getStackTrace()[2];
        return trace.getClassName() + "." + trace.getMethodName() + "(): "
                + msg;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.i(tag, formatMessage(msg));
        }
    }
}
