/*
 * Fire-and-forget report of a live-stream interaction: the body carries the type, the live id and
 * the good id, and any reply is accepted without being read.
 */
package request;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.BaseRequest;
import app.util.AppHelper;

/**
 * 直播互动上报: hitType "1" 分享, "2" 点赞; 应答不读
 */
public class InteractRequest extends BaseRequest {

	public InteractRequest(Handler handler, String hitType, String liveId, String goodId) {
		setType(28);
		setUrl(AppHelper.getServerUrl() + "/emlive/watch/saveInteract.action");
		setHandler(handler);
		JSONObject json = new JSONObject();
		try {
			json.put("hit_type", hitType);
			json.put("live_id", liveId);
			// A null good id is sent as an empty string, so the key is always present.
			json.put("good_id", goodId == null ? "" : goodId);
			setBody(json.toString());
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseResponse(String response) {
		return true;
	}

	@Override
	public Object getData() {
		return null;
	}
}
