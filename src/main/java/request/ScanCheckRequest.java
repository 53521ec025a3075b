/*
 * Sends the same request as CodeCheckRequest under its own type, but reads a different set of
 * reply fields first and then lets the parent parse the same reply.
 */
package request;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连续扫码(新版)逐个校验条码: 请求与 CodeCheckRequest 相同
 * 应答: status "1" 请求成功, 否则 msg; code "0" 校验通过, 否则 tip; value 为条码, data 为该条码的信息
 */
public class ScanCheckRequest extends CodeCheckRequest {

	public String msg = "校验请求失败，请重试";
	public String code = "";
	public String value = "";
	public String tip = "";

	public ScanCheckRequest(Handler handler, String code, String codes, String url, JSONObject param) {
		super(handler, code, codes, url, param);
		setType(100);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			// These fields are read first; the parent then parses the same text again for status,
			// checkMsg, scanCode and data, so both sets of fields are filled from one reply.
			msg = json.optString("msg");
			code = json.optString("code");
			value = json.optString("value");
			tip = json.optString("tip");
		} catch (JSONException e) {
			// Invalid JSON fails here, before the parent is called, leaving msg at its default
			// text.
			return false;
		}
		return super.parseResponse(responseStr);
	}

	@Override
	public ScanCheckRequest getData() {
		return this;
	}
}
