/*
 * Value object for one permission request, created only through PermissionRequestBuilder and read
 * field by field by PermissionHelper in the same package. The activity, request code and
 * permissions are fixed at construction; rationale and theme are optional and may be set in any
 * order before build, which returns the same instance each time.
 */
package app.permission;

import android.app.Activity;

/**
 * 一次权限申请: 页面, requestCode, 权限, 说明文字和对话框样式
 */
public class PermissionRequest {
    final Activity activity;
    final int requestCode;
    final String[] perms;
    String rationale;
    /**
     * 0 until setTheme is called; PermissionHelper passes it straight to AlertDialog.Builder.
     */
    int theme;

    private PermissionRequest(Activity activity, int requestCode, String[] perms) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.perms = perms;
    }

    public static class PermissionRequestBuilder {
        private final PermissionRequest request;

        public PermissionRequestBuilder(Activity activity, int requestCode, String... perms) {
            request = new PermissionRequest(activity, requestCode, perms);
        }

        public PermissionRequestBuilder setRationale(String rationale) {
            request.rationale = rationale;
            return this;
        }

        public PermissionRequestBuilder setRationale(int resId) {
            return setRationale(request.activity.getString(resId));
        }

        public PermissionRequestBuilder setTheme(int theme) {
            request.theme = theme;
            return this;
        }

        public PermissionRequest build() {
            return request;
        }
    }
}
