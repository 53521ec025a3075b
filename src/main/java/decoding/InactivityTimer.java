/*
 * Schedules a finish of the given activity on the main looper and pushes it back each time
 * onActivity runs; onPause and shutdown cancel it.
 */
package decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页面无操作 5 分钟后关闭, 每次扫到码重新计时
 */
public class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    public void onActivity() {
        // Removing first keeps only one finish pending, so the delay always counts from the latest
        // call.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        // Resuming starts a full new delay, not the time that was left before the pause.
        onActivity();
    }

    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    public void shutdown() {
        onPause();
    }
}
