/*
 * Requests one page of the suppliers a user can log in to, sending fromIndex and limit with the
 * uid and a supplier name filter, and keeps the deserialised reply for getData without touching
 * shared state.
 */
package app.login.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetSupplierListResponse;

import app.request.BaseRequest;
import app.util.AppHelper;

/**
 * Desc : 供应商列表 request
 */

public class SupplierListRequest extends BaseRequest{
    private HttpGetSupplierListResponse supplierList ;
    /**
     * Every numeric argument is sent as a decimal string; for example, fromIndex 20 and limit 10
     * go out as "20" and "10".
     */
    public SupplierListRequest(Handler h, int fromIndex, int limit, long uid, String supplierName) {
        setType(4);
        setUrl(AppHelper.getServerUrl() + "/login/queryUserLoginSupplierListView.action");
        setHandler(h);
        params.put("fromIndex", String.valueOf(fromIndex));
        params.put("limit", String.valueOf(limit));
        params.put("uid", String.valueOf(uid));
        params.put("supplierName", supplierName);
    }


    @Override
    public boolean parseResponse(String result_json) {
        Gson gson = new Gson();
        supplierList = gson.fromJson(result_json, HttpGetSupplierListResponse.class);
        // Always returns true; an empty reply leaves supplierList null.
        return true;
    }

    @Override
    public HttpGetSupplierListResponse getData() {
        return supplierList;
    }
}
