/*
 * Fetches the available product definition and keeps only the string under the reply's data key
 * for getData.
 */
package app.request;

import android.os.Handler;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 获取可用的产品定义
 */
public class AvailableProductRequest extends BaseRequest {
	
	private String productDef;
	
	public AvailableProductRequest(Handler handler){
		setType(41);
		setUrl(AppHelper.getServerUrl() + "/user/availableProductDef.action");
		setHandler(handler);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			// A missing data key gives an empty string; a reply that is not JSON is swallowed,
			// leaving productDef null while true is still returned.
			productDef = json.optString("data", "");
		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public String getData() {
		return productDef;
	}
}
