/*
 * Fetches order counts by status as request type 14, with no params or body set here, and stores
 * the Gson-parsed reply for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;

import app.util.AppHelper;

/**
 * 订单数量请求
 */
public class OrderCountRequest extends BaseRequest {

    private HttpCountOrderResponse result;

    public OrderCountRequest(Handler handler) {
        this.setType(14);
        this.setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/mine/client/v1/countOrderStatus.action");
        this.setHandler(handler);
    }

    @Override
    public boolean parseResponse(String response) {
        Gson gson = new Gson();
        // Returns true whatever the body holds; Gson gives null for an empty body and throws on
        // malformed JSON.
        result = gson.fromJson(response, HttpCountOrderResponse.class);
        return true;
    }

    @Override
    public HttpCountOrderResponse getData() {
        return result;
    }
}
