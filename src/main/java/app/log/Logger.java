/*
 * Static logging front end over android.util.Log. Each method returns at once when its level flag
 * is off; otherwise it tags the message with the caller's frame taken from StackTraceUtil. The
 * flags and logTag are global.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
	public static String logTag = ""; // log head
	public static boolean debugEnabled = true;
	public static boolean errorEnabled = true;
	public static boolean warnEnabled = true;

	public static void debug(String msg) {
		if (!debugEnabled) {
			return;
		}
		Log.d(buildTag(StackTraceUtil.getCallerElement()), msg);
	}

	public static void error(String message) {
		if (!errorEnabled) {
			return;
		}
		Log.e(buildTag(StackTraceUtil.getCallerElement()), message);

	}

	public static void errorWithCause(String message, Throwable error) {
		if (!errorEnabled) {
			return;
		}
		Log.e(buildTag(StackTraceUtil.getCallerElement()), message, error);
	}

	// Builds "SimpleClass.method(L:line)", prefixed with logTag when set
	private static String buildTag(StackTraceElement ste) {
		String originTag = ste.getClassName();
		String simpleName = originTag.substring(originTag.lastIndexOf(".") + 1);
		String tag = String.format("%s.%s(L:%d)", simpleName, ste.getMethodName(), ste.getLineNumber());

		if (!TextUtils.isEmpty(logTag))
			tag = logTag + ":" + tag;
		return tag;
	}

	public static void warn(Throwable e) {
		if (!warnEnabled) {
			return;
		}
		Log.w(buildTag(StackTraceUtil.getCallerElement()), e);
	}
}
