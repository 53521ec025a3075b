/*
 * Request that registers this device's push token at the push service URL from AppHelper, sending
 * romType and deviceToken as parameters. The reply is parsed into a BaseResponse and handed out
 * through getData.
 */
package app.push;

import android.os.Handler;

import com.google.gson.Gson;

import app.request.BaseRequest;
import app.request.BaseResponse;
import app.util.AppHelper;

/**
 * 向推送服务 (登录返回的 pns_url) 登记本机的推送 token, 回复 code 为 "0" 表示成功
 */
public class DeviceTokenRequest extends BaseRequest {

    private BaseResponse response;

    public DeviceTokenRequest(Handler handler, String romType, String deviceToken) {
        setType(18);
        setUrl(AppHelper.getPnsUrl() + "/registerDeviceToken.action");
        setHandler(handler);
        this.params.put("romType", romType);
        this.params.put("deviceToken", deviceToken);
    }

    @Override
    public boolean parseResponse(String response) {
        // A Gson parse error is not caught here and reaches the caller.
        this.response = new Gson().fromJson(response, BaseResponse.class);
        return true;
    }

    @Override
    public BaseResponse getData() {
        return response;
    }
}
