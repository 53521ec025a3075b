package app.request;

import android.os.Handler;

import com.google.gson.Gson;

import app.util.AppHelper;

public class SignInRequest extends BaseRequest{

    private BaseResponse result;

    public SignInRequest(Handler handler, String tenantId, String linkmanId,
                     String   latitude) {
        this.setType(39);
        this.setUrl(AppHelper.getServerUrl() + "/emsvr/sign/signIn.action");
        this.setHandler(handler);
        // The keys differ from the parameter names: tenantId goes as cmId and latitude as token.
        this.params.put("cmId", tenantId);
        this.params.put("linkmanId", linkmanId);
        this.params.put("token", latitude);
    }

    @Override
    public boolean parseResponse(String response) {
        Gson gson = new Gson();
        // The response is read only as BaseResponse, and a malformed body throws.
        result = gson.fromJson(response, BaseResponse.class);
        return true;
    }

    @Override
    public BaseResponse getData() {
        return result;
    }
}
