/*
 * Posts runnables to a Handler bound to the main looper, so delayed work always runs on the UI
 * thread whichever thread schedules it.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上延时执行, 任何线程都可调用
 */
public class DelayedRunner {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
