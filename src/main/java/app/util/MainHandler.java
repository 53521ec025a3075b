/*
 * Lazily creates one Handler on the main looper; the volatile field plus double-checked locking
 * publishes it once across threads.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
	private static volatile Handler handler;
	public static Handler getHandler() {
		if (handler == null) {
			synchronized (MainHandler.class) {
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return handler;
	}
}
