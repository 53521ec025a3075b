/*
 * Drives runtime permission requests for an Activity. requestPermissions checks the permissions,
 * shows a non-cancelable rationale dialog when any is missing, and on OK asks the system; the
 * Activity must then forward its onRequestPermissionsResult here. Results are split into granted
 * and denied lists for a PermissionCallbacks receiver, and when every permission in the result was
 * granted, methods annotated with @OnPermissionGranted for the same request code are invoked
 * reflectively. The Activity may also implement PermissionRequestListener to hear which dialog
 * button was pressed.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 检查, 说明后申请, 分发结果
 */
public class PermissionHelper {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /** 申请前的说明对话框: 同意或拒绝 */
    public interface PermissionRequestListener {
        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    /**
     * Returns true only if every permission is granted; with no permissions the loop never runs
     * and the result is true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 已全部授权时直接执行 @OnPermissionGranted 方法, 否则先显示说明, 同意后向系统申请 */
    public static void requestPermissions(PermissionRequest request) {
        Activity activity = request.activity;
        int code = request.requestCode;
        // Already granted: the dialog and system prompt are skipped and the annotated methods run
        // at once, with the activity as receiver.
        if (hasPermissions(activity, request.perms)) {
            runGrantedMethods(activity, code);
            return;
        }
        new AlertDialog.Builder(activity, request.theme)
                .setMessage(request.rationale)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (activity instanceof PermissionRequestListener) {
                        ((PermissionRequestListener) activity).onRationaleAccepted(code);
                    }
                    // Only the OK button reaches the system request; the answer comes back through
                    // the Activity's onRequestPermissionsResult, which must call the method below.
                    ActivityCompat.requestPermissions(activity, request.perms, code);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (activity instanceof PermissionRequestListener) {
                        ((PermissionRequestListener) activity).onRationaleDenied(code);
                    }
                })
                .show();
    }

    /** 由页面的 onRequestPermissionsResult 转来, 回调 receiver */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Expects grantResults to have an entry for each permission, in the same order.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
        // Annotated methods run only when something was granted and nothing was denied; an empty
        // result runs nothing.
        if (!granted.isEmpty() && denied.isEmpty()) {
            runGrantedMethods(receiver, requestCode);
        }
    }

    /** 拒绝且不再询问: 系统不再显示申请说明 */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // Returns true as soon as one permission has no rationale to show; the check is only
            // meaningful after a denial, because a permission never requested also has no
            // rationale.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    private static void runGrantedMethods(Object receiver, int requestCode) {
        // Walks up the class chain so annotated methods declared in superclasses, private ones
        // included, are found; every match at every level runs.
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                OnPermissionGranted ann = method.getAnnotation(OnPermissionGranted.class);
                if (ann != null && ann.value() == requestCode) {
                    try {
                        method.setAccessible(true);
                        // Invoked with no arguments, so annotated methods must take no parameters.
                        method.invoke(receiver);
                    } catch (Exception e) {
                        // A reflection failure, or an exception thrown by the annotated method, is
                        // rethrown as an unchecked exception.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
