/*
 * Requests the verification message for a phone number change as request type 9, with the number
 * under the mobile param, and keeps the Gson-parsed reply.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneVerifyCodeResponse;

import app.util.AppHelper;

public class ModifyPhoneVerifyCodeRequest extends BaseRequest {

    private HttpModifyPhoneVerifyCodeResponse result;

    /**
     * 更改手机号的验证短信接口
     * @param handler
     * @param phone
     */
    public ModifyPhoneVerifyCodeRequest(Handler handler, String phone) {
        setType(9);
        setUrl(AppHelper.getServerUrl() + "/user/sendModifyPhoneNumMessage.action");
        setHandler(handler);
        // Same key that ModifyPhoneRequest uses when it sends the number with the code.
        this.params.put("mobile", phone);
    }

    @Override
    public boolean parseResponse(String response)
    {
        Gson gson = new Gson();
        // Null until parseResponse runs; an empty body also leaves it null, and malformed JSON
        // throws.
        result = gson.fromJson(response, HttpModifyPhoneVerifyCodeResponse.class);
        return true;
    }

    @Override
    public HttpModifyPhoneVerifyCodeResponse getData() {
        return result;
    }
}
