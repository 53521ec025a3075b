/*
 * Fetches one page of notices, ten per page, with no supplier filter, and returns the Gson-parsed
 * reply through getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetNoticeListResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 获取通知列表
 */
public class NoticeListRequest extends BaseRequest {
	
	private HttpGetNoticeListResponse noticeListResponse;
	
	public NoticeListRequest(Handler handler, int page){
		setType(20);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/notice/client/v1/queryInforms.action");
		setHandler(handler);

		// Page 3 gives a body of page 3 and rows 10; unlike the promotion queries, no supplyId is
		// sent.
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			json.put("rows", 10);
			setBody(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		// Gson errors pass through uncaught.
		noticeListResponse = gson.fromJson(responseStr, HttpGetNoticeListResponse.class);
		return true;
	}
	
	@Override
	public HttpGetNoticeListResponse getData() {
		return noticeListResponse;
	}
}
