/*
 * Asks for DMS order counts as request type 46, sends an empty JSON body and keeps the Gson-parsed
 * reply for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountDmsOrderResponse;

import org.json.JSONObject;

import app.util.AppHelper;

public class DmsOrderCountRequest extends BaseRequest {

    private HttpCountDmsOrderResponse result;

    public DmsOrderCountRequest(Handler handler) {
        this.setType(46);
        this.setUrl(AppHelper.getServerUrl() + "/biz/dms/myorder/queryMyOrderCount.action");
        this.setHandler(handler);
        JSONObject json = new JSONObject();
        // A JSONObject with no keys serialises to {}, so the request still carries a JSON body.
        this.setBody(json.toString());
    }

    @Override
    public boolean parseResponse(String response) {
        Gson gson = new Gson();
        // result stays null until this runs; a malformed body throws from fromJson rather than
        // returning false.
        result = gson.fromJson(response, HttpCountDmsOrderResponse.class);
        return true;
    }

    @Override
    public HttpCountDmsOrderResponse getData() {
        return result;
    }
}
