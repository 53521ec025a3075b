/*
 * Fetches the stream data for one live id and builds the reply by hand with org.json instead of
 * Gson. parseResponse always creates a new response object, fills in code, message and success,
 * and copies each field of the data object into a ZhiboItem as a string. It returns true only when
 * that data object was read, and getData returns the response either way.
 */
package app.request;

import android.os.Handler;

import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbPullDataResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 获取直播流信息
 */
public class ZbPullRequest extends BaseRequest {
	private HttpGetZbPullDataResponse zbPullDataResponse;

	public ZbPullRequest(Handler handler, String liveId){
		setType(29);
		setUrl(AppHelper.getServerUrl() + "/emlive/watch/getPullData.action");
		setHandler(handler);
		JSONObject json = new JSONObject();
		try {
			json.put("live_id", liveId);
			// client_type is always "1", and live_id is the caller's id unchanged.
			json.put("client_type", "1");
			setBody(json.toString());
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		// Created before parsing, so getData returns a non-null response after any parse, even
		// when the reply is not JSON.
		zbPullDataResponse = new HttpGetZbPullDataResponse();

		try {
			JSONObject json = new JSONObject(responseStr);
			zbPullDataResponse.setCode(json.optString("code"));
			zbPullDataResponse.setMessage(json.optString("message"));
			// success is true only when the value's string form is "true", so both a boolean true
			// and the string "true" count.
			zbPullDataResponse.setSuccess("true".equals(json.optString("success")));

			if (json.has("data")) {
				// A data key that is present but is not an object throws here. code, message and
				// success are already set by then, and the method returns false.
				JSONObject dataJson = json.getJSONObject("data");
				// Every field is read with optString, so a missing field becomes an empty string
				// rather than null, and a number arrives as its text.
				ZhiboItem data = new ZhiboItem();
				data.anchor = dataJson.optString("anchor");
				data.cover_picture = dataJson.optString("cover_picture");
				data.im_appid = dataJson.optString("im_appid");
				data.im_group_id = dataJson.optString("im_group_id");
				data.im_id = dataJson.optString("im_id");
				data.im_name = dataJson.optString("im_name");
				data.im_usersig = dataJson.optString("im_usersig");
				data.live_id = dataJson.optString("live_id");
				data.like_num = dataJson.optString("like_num");
				data.live_status = dataJson.optString("live_status");
				data.reserve_time = dataJson.optString("reserve_time");
				data.theme_content = dataJson.optString("theme_content");
				data.introduce = dataJson.optString("introduce");
				data.watch_num = dataJson.optString("watch_num");
				data.pull_url = dataJson.optString("pull_url");
				data.pull_stream_type = dataJson.optString("pull_stream_type");
				data.accelerate_push_url = dataJson.optString("accelerate_push_url");
				data.share_url = dataJson.optString("share_url");
				data.anchor_face = dataJson.optString("anchor_face");
				data.anchor_name = dataJson.optString("anchor_name");
				data.anchor_tenant_name = dataJson.optString("anchor_tenant_name");
				data.product_num = dataJson.optString("product_num");
				data.promotion_num = dataJson.optString("promotion_num");
				data.customer_data = dataJson.optString("customer_data");
				data.live_notice = dataJson.optString("live_notice");
				zbPullDataResponse.setData(data);
				return true;
			}

		} catch (Exception e) {
		}
		// Reached when data is absent or parsing failed; the partly filled response still reaches
		// getData.
		return false;
	}
	
	@Override
	public HttpGetZbPullDataResponse getData() {
		return zbPullDataResponse;
	}
}
