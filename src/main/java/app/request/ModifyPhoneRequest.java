/*
 * Submits a new mobile number with its verification code as request type 10, under the params keys
 * mobile and verifiedCode, and keeps the Gson-parsed reply.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpModifyPhoneResponse;

import app.util.AppHelper;

public class ModifyPhoneRequest extends BaseRequest
{
    /**
     * Package-private, and shares its name with parseResponse's argument, so this.response is
     * needed there.
     */
    HttpModifyPhoneResponse response;

    /**
     * modify  phone
     *
     * @param handler
     * @param phone          new mobile number
     * @param verifyCode verification code
     */
    public ModifyPhoneRequest(Handler handler, String phone, String verifyCode)
    {
        setType(10);
        setUrl(AppHelper.getServerUrl() + "/user/modifyUserPhoneNum.action");
        setHandler(handler);
        this.params.put("mobile", phone);
        this.params.put("verifiedCode", verifyCode);
    }

    @Override
    public boolean parseResponse(String response)
    {

        Gson gson = new Gson();
        // Always returns true; a body Gson cannot parse throws instead.
        this.response = gson.fromJson(response, HttpModifyPhoneResponse.class);
        return true;
    }


    @Override
    public HttpModifyPhoneResponse getData()
    {
        return this.response;
    }
}
