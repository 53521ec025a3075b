/*
 * Registers getLocation. After the authorization check, it either requests location permission and
 * fails immediately, or stores the callback on the activity and starts a DualLocationClient. In
 * the second case no reply is sent here; the result is left to activity.locationCallback.
 */
package app.bridge;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

import bridge.JsCallback;
import bridge.MessageHandler;
import location.DualLocationClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     位置 JS API 处理器
 *</p>
 *<p>处理以下 JS API：
 *     getLocation (获取地理位置) - 获取当前位置
 *     注意：需要位置权限
 *</p>
 */
public class LocationJsApi {

    /**
     * 注册位置相关的 JS Handler
     *
     * @param activity 当前 Activity
     * @param webView JS Bridge WebView
     */
    public static void registerLocationHandler(final BaseActivity activity, BridgeWebView webView) {
        // ==================== getLocation ====================
        // 功能：获取当前地理位置
        webView.registerHandler("getLocation", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                if (!JsAuthChecker.checkAuth("getLocation", callback)) return;
                // 检查位置权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Only fine location is checked, but both permissions are requested. 103 is
                    // the request code the activity receives. The reply is fail right away, so the
                    // page has to call again once permission is granted.
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    },103);
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "getLocation:"+"fail,no permission");
                        } catch (JSONException e) {
                        }
                        callback.onCallBack(json.toString());
                    }
                    return;
                }
                // Each call overwrites both the stored callback and the client, so only the latest
                // caller is held.
                activity.locationCallback = callback;
                activity.locationClient = new DualLocationClient(BaseApplication.getInstance());
                activity.locationClient.startLocation();
            }
        });
    }
}
