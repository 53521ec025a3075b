/*
 * Builds the logout call as request type 19 with the current token. The reply is parsed into a
 * BaseResponse, which getData returns.
 */
package app.login.request;

import android.os.Handler;

import com.google.gson.Gson;

import app.request.BaseRequest;
import app.request.BaseResponse;
import app.util.AppHelper;

/**
 * 退出登录: 通知服务端注销当前token (token在创建时取, 之后本地登录信息即被清除)
 */
public class LogoutRequest extends BaseRequest {

    private BaseResponse response;

    public LogoutRequest(Handler h) {
        setType(19);
        setUrl(AppHelper.getServerUrl() + "/login/logout.action");
        setHandler(h);
        // The token is read here, so the request must be built before the login info is cleared.
        params.put("token", AppHelper.getToken());
    }

    @Override
    public boolean parseResponse(String result_json) {
        response = new Gson().fromJson(result_json, BaseResponse.class);
        // Returns true for any body that Gson parses.
        return true;
    }

    @Override
    public BaseResponse getData() {
        return response;
    }
}
