/*
 * Fetches the count of items awaiting the user's signature. The constructor fixes the request
 * type, the URL, the handler and an empty JSON body. parseResponse stores the count, and getData
 * hands it back afterwards.
 */
package app.request;

import android.os.Handler;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询个人待签收数量
 */
public class PersonalDataRequest extends BaseRequest {

	// 取不到时为 -1
	private int count = -1;

	public PersonalDataRequest(Handler handler) {
		setType(44);
		setUrl(AppHelper.getServerUrl() + "/biz/dms/myorder/queryToSignCount.action");
		setHandler(handler);
		setBody(new JSONObject().toString());
	}

	@Override
	public boolean parseResponse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			// Only code "1" updates count. Any other code, bad JSON or a non-numeric data value
			// leaves the previous value (-1 at first), and the method still returns true.
			if ("1".equals(json.optString("code"))) {
				count = Integer.parseInt(json.optString("data"));
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public Integer getData() {
		return count;
	}
}
