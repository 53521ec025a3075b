package request;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import app.request2.BaseRequest;
import app.util.AppHelper;

/**
 * 连续扫码(新版)逐个校验条码: 页面给的参数加上本次条码(scanCode)和已扫条码(scanCodes, 逗号分隔)
 * 应答: status "1" 请求成功, 否则 msg; code "0" 校验通过, 否则 tip; value 为条码, data 为该条码的信息
 */
public class ScanCheckRequest extends BaseRequest {

	public String msg = "校验请求失败，请重试";
	public String status = "";
	public String code = "";
	public String value = "";
	public String tip = "";
	public JSONObject data = new JSONObject();

	public ScanCheckRequest(Handler handler, String code, String codes, String url, JSONObject param) {
		setType(100);
		// 页面给出的地址可以是完整地址或服务器上的路径
		setUrl(url.startsWith("http") ? url : AppHelper.getServerUrl() + url);
		setHandler(handler);
		try {
			JSONObject json = param == null ? new JSONObject() : new JSONObject(param.toString());
			json.put("scanCode", code);
			json.put("scanCodes", codes);
			setBody(json.toString());
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			msg = json.optString("msg");
			status = json.optString("status");
			code = json.optString("code");
			value = json.optString("value");
			tip = json.optString("tip");
			if (json.optJSONObject("data") != null) {
				data = json.optJSONObject("data");
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public ScanCheckRequest getData() {
		return this;
	}
}
