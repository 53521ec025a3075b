/*
 * Confirms a QR-code login. The scanned code is sent as the qrCode request parameter, and the
 * reply is parsed into a Gson model for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpScanLoginResponse;

import app.util.AppHelper;

/**
 * 扫码登录确认
 */
public class QrScanLoginRequest extends BaseRequest {
	
	HttpScanLoginResponse scanLoginResponse;
	
	public QrScanLoginRequest(Handler handler, String qrCode){
		setType(11);
		setUrl(AppHelper.getServerUrl() + "/login/qrcodeLoginScan.action");
		setHandler(handler);
		// The code is sent as a parameter, not in a JSON body, and passed through unchanged.
		params.put("qrCode", qrCode);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		scanLoginResponse = gson.fromJson(responseStr, HttpScanLoginResponse.class);
		return true;
	}
	
	@Override
	public HttpScanLoginResponse getData() {
		return scanLoginResponse;
	}
}
