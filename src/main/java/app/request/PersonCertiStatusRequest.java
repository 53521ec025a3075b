/*
 * Checks a person's certification status as request type 34, with linkmanId as the only param, and
 * stores the Gson-parsed reply for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;

import app.util.AppHelper;

public class PersonCertiStatusRequest extends BaseRequest{

    private HttpPersonCertiResponse result;

    public PersonCertiStatusRequest(Handler handler, String linkmanId) {
        this.setType(34);
        this.setUrl(AppHelper.getServerUrl() + "/emsvr/signature/queryPersonAuthStatus.action");
        this.setHandler(handler);
        this.params.put("linkmanId", linkmanId);
    }

    @Override
    public boolean parseResponse(String response) {
        Gson gson = new Gson();
        // Returns true regardless; an empty body leaves result null and malformed JSON throws.
        result = gson.fromJson(response, HttpPersonCertiResponse.class);
        return true;
    }

    @Override
    public HttpPersonCertiResponse getData() {
        return result;
    }
}
