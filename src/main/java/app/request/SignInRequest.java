/*
 * Performs a sign-in as request type 39 with customer, supplier and token params, and parses the
 * reply into a plain BaseResponse, so only fields BaseResponse declares are kept.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;

import app.util.AppHelper;

public class SignInRequest extends BaseRequest{

    private BaseResponse result;

    public SignInRequest(Handler handler, String customId, String supplierId,
                     String   token) {
        this.setType(39);
        this.setUrl(AppHelper.getServerUrl() + "/emsvr/sign/signIn.action");
        this.setHandler(handler);
        // The keys differ from the parameter names: customId goes as cmId and supplierId as linkmanId.
        this.params.put("cmId", customId);
        this.params.put("linkmanId", supplierId);
        this.params.put("token", token);
    }

    @Override
    public boolean parseResponse(String response) {
        Gson gson = new Gson();
        // Returns true regardless; a malformed body throws from fromJson.
        result = gson.fromJson(response, BaseResponse.class);
        return true;
    }

    @Override
    public BaseResponse getData() {
        return result;
    }
}
