/*
 * Builds the request that asks the server to send an SMS login code to a mobile number, together
 * with a ticket, a random string and the client type read from app resources. parseResponse only
 * deserialises the reply and always reports success, so the caller must inspect getData to learn
 * the outcome.
 */
package app.login.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetVerifyCodeResponse;

import app.request.BaseRequest;
import app.util.AppHelper;

/**
 * Desc : 发送验证码
 */

public class SendVerifyCodeRequest extends BaseRequest{
    private HttpGetVerifyCodeResponse response;

    public SendVerifyCodeRequest(Handler h, String mobile,String ticket, String randstr) {

        setType(2);
        setUrl(AppHelper.getServerUrl() + "/login/sendLoginSmsVerifyCode.action");
        setHandler(h);
        params.put("clientType", BaseApplication.getInstance().getString(R.string.seriesnum));
        params.put("mobile", mobile);
        params.put("ticket", ticket);
        params.put("randstr", randstr);

    }
    @Override
    public boolean parseResponse(String result_json) {
        Gson gson = new Gson();
        response = gson.fromJson(result_json, HttpGetVerifyCodeResponse.class);
        return true;
    }

    @Override
    public HttpGetVerifyCodeResponse getData() {
        return response;
    }
}
