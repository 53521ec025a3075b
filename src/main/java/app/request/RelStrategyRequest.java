/*
 * Fetches the user's strategy field settings, and parseResponse branches on the reply's code. On
 * "1" it parses the full model and attaches the raw linkagesHashMap object from data; otherwise it
 * builds an empty model that carries only the code and message.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetRelStrategyResponse;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 获取相关策略
 */
public class RelStrategyRequest extends BaseRequest {
	
	private HttpGetRelStrategyResponse relStrategyResponse;
	
	public RelStrategyRequest(Handler handler){
		setType(45);
		setUrl(AppHelper.getServerUrl() + "/biz/dms/strategytype/queryUserFieldSetLog.action");
		setHandler(handler);
		JSONObject json = new JSONObject();
		setBody(json.toString());
	}

	@Override
	public boolean parseResponse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			String code = json.optString("code");
			String message = json.optString("message");

			// The code is compared as a string, and optString turns a numeric 1 into "1", so both
			// forms match.
			if("1".equals(code)) {
				Gson gson = new Gson();
				relStrategyResponse = gson.fromJson(responseStr, HttpGetRelStrategyResponse.class);

				JSONObject data = json.optJSONObject("data");
				// The map is attached as a JSONObject, while Gson mapped the rest of the data. A
				// missing data object throws here, and the exception is swallowed, leaving the
				// model without the map.
				JSONObject linkagesHashMap = data.optJSONObject("linkagesHashMap");
				relStrategyResponse.getData().setLinkagesHashMap(linkagesHashMap);
			}else{
				// Built by hand so that getData still returns the non-success code and message.
				relStrategyResponse = new HttpGetRelStrategyResponse();
				relStrategyResponse.setCode(code);
				relStrategyResponse.setMessage(message);
			}


		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public HttpGetRelStrategyResponse getData() {
		return relStrategyResponse;
	}
}
