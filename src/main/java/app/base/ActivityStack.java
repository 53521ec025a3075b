/*
 * Keeps live activities in push order in one process-wide list, with the newest last as the
 * current page. Lookups compare exact classes, so a subclass never matches its parent class. The
 * finish methods call finish() and also drop the entries from the list themselves. Loops that
 * remove entries while walking iterate over a copy, so the removals don't break the iteration.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;

/**
 * 已打开页面的栈, BaseActivity 创建时压入, 销毁时移除
 */
public class ActivityStack {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void pop(Activity activity) {
        activities.remove(activity);
    }

    public Activity currentActivity() {
        // Returns null when the stack is empty.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public boolean containsActivity(Class<?> cls) {
        for (Activity activity : activities) {
            // getClass() == cls is an exact match, so a subclass does not count.
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    public boolean isActivityAlive(Class<?> cls) {
        for (Activity activity : activities) {
            // Unlike containsActivity, a page that is already finishing does not count here.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void finishAllExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /** 关闭除当前页面以外的所有页面 */
    public void finishOthers() {
        Activity current = currentActivity();
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != current) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /** 关闭 cls 之上的页面, 回到最近打开的 cls */
    public void popTo(Class<?> cls) {
        // Walks down from the top, finishing each page, and stops at the first cls it finds. If
        // cls is not on the stack, every page is finished.
        for (int i = activities.size() - 1; i >= 0 && activities.get(i).getClass() != cls; i--) {
            activities.remove(i).finish();
        }
    }

    /** H5首页退出登录: 清除登录信息, 关闭所有页面回到登录页 */
    public void handleLogout() {
        // current is read before anything is finished, so LoginActivity starts from a live
        // context. With an empty stack, no login page is started.
        Activity current = currentActivity();
        AppHelper.clearLoginInfo();
        if (current != null) {
            current.startActivity(new Intent(current, LoginActivity.class));
        }
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied right away rather than waiting for each page to pop itself.
        activities.clear();
    }

    /** 回到H5首页: 关闭首页之上的页面 */
    public void handleSwitch() {
        // Uses the lowest H5ContentActivity in the stack. If there is none, nothing changes.
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass() == H5ContentActivity.class) {
                while (activities.size() > i + 1) {
                    activities.remove(activities.size() - 1).finish();
                }
                return;
            }
        }
    }

    /** 重新启动应用 */
    public void restart(Activity activity, boolean killProcess) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK together with CLEAR_TASK replaces the whole task with the launch page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        activities.clear();
        if (killProcess) {
            // When killProcess is true, this process ends right after the restart is requested.
            Process.killProcess(Process.myPid());
        }
    }
}
