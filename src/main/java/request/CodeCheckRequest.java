/*
 * Builds the JSON body for one barcode check from the page's parameters plus the scanned codes,
 * and parseResponse copies the reply's fields into public fields; getData returns this object
 * itself.
 */
package request;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.BaseRequest;
import app.util.AppHelper;

/**
 * 连续扫码(旧版)逐个校验条码: 页面给的参数加上本次条码(scanCode)和已扫条码(scanCodes, 逗号分隔)
 * 应答: status "0" 请求成功; checkResult "0" 校验通过, 否则 checkMsg; data 为该条码的信息
 */
public class CodeCheckRequest extends BaseRequest {

	/**
	 * Default text until a reply is parsed; parseResponse then overwrites it with the reply's
	 * errorMsg, which is empty when the reply has none.
	 */
	public String errorMsg = "校验请求失败，请重试";
	public String status = "";
	public String checkResult = "";
	public String scanCode = "";
	public String checkMsg = "";
	public JSONObject data = new JSONObject();

	public CodeCheckRequest(Handler handler, String code, String codes, String url, JSONObject params) {
		setType(47);
		// 页面给出的地址可以是完整地址或服务器上的路径
		setUrl(url.startsWith("http") ? url : AppHelper.getServerUrl() + url);
		setHandler(handler);
		try {
			// params is copied by reparsing its text, so adding the scan keys never changes the
			// caller's object.
			JSONObject json = params == null ? new JSONObject() : new JSONObject(params.toString());
			// These keys overwrite any keys of the same name the page supplied.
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
			status = json.optString("status");
			errorMsg = json.optString("errorMsg");
			checkResult = json.optString("checkResult");
			checkMsg = json.optString("checkMsg");
			scanCode = json.optString("scanCode");
			// data keeps its previous value, initially an empty object, when the reply has no
			// object under data, so readers never get null.
			if (json.optJSONObject("data") != null) {
				data = json.optJSONObject("data");
			}
			return true;
		} catch (JSONException e) {
			// Only text that is not a JSON object fails; missing fields simply read as empty
			// strings.
			return false;
		}
	}

	@Override
	public CodeCheckRequest getData() {
		return this;
	}
}
