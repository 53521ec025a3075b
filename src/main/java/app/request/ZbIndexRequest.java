/*
 * Fetches the index list from the watch endpoint with no body or parameters and returns the
 * Gson-parsed reply.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;

import app.util.AppHelper;

/**
 * 查询直播首页列表
 */
public class ZbIndexRequest extends BaseRequest {
	private HttpGetZbIndexListResponse zbIndexResponse;
	
	public ZbIndexRequest(Handler handler){
		setType(26);
		setUrl(AppHelper.getServerUrl() + "/emlive/watch/queryIndexData.action");
		setHandler(handler);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		// Gson parse errors propagate out of this method.
		zbIndexResponse = gson.fromJson(responseStr, HttpGetZbIndexListResponse.class);
		return true;
	}
	
	@Override
	public HttpGetZbIndexListResponse getData() {
		return zbIndexResponse;
	}
}
