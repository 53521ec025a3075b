/*
 * Decides whether a named bridge API may run and is called at the top of each handler. When the
 * answer is no, it has already sent "<api>:fail,not auth" to the callback, so the caller only
 * needs to return. The decision depends on two static fields that are set from outside this class.
 */
package app.bridge;

import android.text.TextUtils;

import bridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     JS Bridge 权限检查工具
 *</p>
 * <p>
 *     用于检查 JS API 调用权限
 *     在 registerHandler 中调用，在真正的业务处理之前检查权限
 *</p>
 * <p>
 *     权限检查逻辑：
 *     1. 如果 authEnabled 为 false，允许所有调用
 *     2. 如果 authList 为空，拒绝所有调用
 *     3. 如果 authList 不包含该方法名，拒绝调用
 *</p>
 */
public class JsAuthChecker {

    /**
     * Defaults to true, so every checked call is denied until authList holds text.
     */
    public static boolean authEnabled = true;
    /**
     * Matched as raw text, not parsed. A name passes when it appears inside double or single
     * quotes, so "chooseImageX" in the list does not allow chooseImage.
     */
    public static String authList;

    /**
     * 检查 JS API 权限
     *
     * @param apiName  API 名称
     * @param callback JS 回调
     * @return true 允许调用，false 拒绝调用
     */
    public static boolean checkAuth(String apiName, JsCallback callback) {
        if (!authEnabled) {
            return true;
        }
        // A null or empty list denies every API.
        if (TextUtils.isEmpty(authList)
                || (!authList.contains(String.format("\"%s\"", apiName))
                && !authList.contains(String.format("'%s'", apiName)))) {
            if (callback != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("errMsg", String.format("%s:%s", apiName, "fail,not auth"));
                } catch (JSONException e) {
                }
                callback.onCallBack(json.toString());
            }
            return false;
        }
        return true;
    }
}
