/*
 * Fetches one page of list data from the watch endpoint, sending only the page, and returns the
 * Gson-parsed reply.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbMarketListResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询直播市场列表项
 */
public class ZbMarketListRequest extends BaseRequest {
	
	private HttpGetZbMarketListResponse zbMarketListResponse;
	
	public ZbMarketListRequest(Handler handler, int page){
		setType(27);
		setUrl(AppHelper.getServerUrl() + "/emlive/watch/queryListData.action");
		setHandler(handler);
		JSONObject json = new JSONObject();
		try {
			// The page number is sent as a string, so page 2 becomes "2". A JSONException is
			// dropped silently, and the request then has no body.
			json.put("page", String.valueOf(page));
			setBody(json.toString());
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		zbMarketListResponse = gson.fromJson(responseStr, HttpGetZbMarketListResponse.class);
		return true;
	}
	
	@Override
	public HttpGetZbMarketListResponse getData() {
		return zbMarketListResponse;
	}
}
