/*
 * Sends the app version as request type 13 and copies the version fields from the reply's data
 * object into AppHelper. getData returns null, so readers take the values from AppHelper.
 */
package app.login.request;

import android.os.Handler;

import org.json.JSONObject;

import app.request.BaseRequest;
import app.util.AppHelper;

/**
 * 进入首页时查询服务端的客户端版本信息, 记下新版本 (版本号, 下载地址, 是否强制, 说明) 后通知页面检查升级
 */
public class VersionCheckRequest extends BaseRequest {

    public VersionCheckRequest(Handler h) {
        setType(13);
        setUrl(AppHelper.getServerUrl() + "/login/checkVersion.action");
        setHandler(h);
        this.params.put("clientVersion", AppHelper.getAppVersion());
    }

    @Override
    public boolean parseResponse(String result_json) {
        try {
            // Without a data object nothing is stored. A body that isn't JSON fails in the
            // JSONObject constructor before any setter runs, so the stored values stay as they
            // were.
            JSONObject data = new JSONObject(result_json).optJSONObject("data");
            if (data != null) {
                // optString gives "" for a missing field. version and url are each saved twice,
                // once as the client value and once as the hint value.
                AppHelper.setClientVersion(data.optString("version"));
                AppHelper.setClientUrl(data.optString("url"));
                // Only the exact string "1" marks a forced upgrade.
                AppHelper.setForceUpgrade("1".equals(data.optString("force")));
                AppHelper.setUpgradeMsg(data.optString("msg"));
                AppHelper.setHintVersion(data.optString("version"));
                AppHelper.setHintUrl(data.optString("url"));
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public Object getData() {
        return null;
    }
}
