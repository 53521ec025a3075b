/*
 * Device helpers for the phone dialer and for Bluetooth.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话等设备功能
 */
public class PhoneUtil {

    /** 打开拨号界面并填好号码 */
    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /** 蓝牙已打开; 没打开时请求打开 */
    public static boolean checkBluetooth(Activity activity) {
        // A null adapter means the device has no Bluetooth.
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (!adapter.isEnabled()) {
            // Returns false right after asking, because enabling happens asynchronously; callers
            // must check again later.
            activity.startActivity(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return false;
        }
        return true;
    }
}
