/*
 * Opens fixed H5 info pages in H5ContentActivity. Each public method names one route, and openPage
 * prefixes the server URL, passes the result as the "url" extra and plays a slide transition.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

/**
 * 登录相关的H5页面: 使用协议, 隐私政策, 权限说明, 优惠券
 */
public class LoginUtil {

    public static void openProtocol(Activity activity) {
        openPage(activity, "/h5fw/#/_react_/userProtocol?isFromApp=1");
    }

    public static void openPolicy(Activity activity) {
        openPage(activity, "/h5fw/#/_react_/privacyPolicy?isFromApp=1");
    }

    public static void openPermissionInfo(Activity activity) {
        openPage(activity, "/h5fw/#/_react_/permissionInfo?isFromApp=1");
    }

    public static void openCoupons(Activity activity) {
        openPage(activity, "/h5fw/#/_react_/voucher?isFromApp=1");
    }

    private static void openPage(Activity activity, String path) {
        Intent intent = new Intent(activity, H5ContentActivity.class);
        // The server URL is read on every call, so a changed server setting applies to the next
        // page opened.
        intent.putExtra("url", AppHelper.getServerUrl() + path);
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity to apply to this launch.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
