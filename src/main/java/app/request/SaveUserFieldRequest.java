/*
 * Saves the user's field settings using a body the caller built. It returns a Gson model of the
 * reply with the raw data value added.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpSaveUserFieldResponse;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 保存用户字段设置
 */
public class SaveUserFieldRequest extends BaseRequest {
	
	private HttpSaveUserFieldResponse saveUserFieldResponse;
	
	public SaveUserFieldRequest(Handler handler, String body){
		setType(50);
		setUrl(AppHelper.getServerUrl() + "/biz/dms/strategytype/saveUserFieldSetLog.action");
		setHandler(handler);
        // The body is sent exactly as given; this class neither builds nor checks it.
        setBody(body);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		try {
			Gson gson = new Gson();
			saveUserFieldResponse = gson.fromJson(responseStr, HttpSaveUserFieldResponse.class);

			if(saveUserFieldResponse != null) {
				JSONObject json = new JSONObject(responseStr);
				String data = json.optString("data");
				// data is also stored as a plain string, so an object or array under data reaches
				// the caller as its JSON text.
				saveUserFieldResponse.setUserFieldBackData(data);
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public HttpSaveUserFieldResponse getData() {
		return saveUserFieldResponse;
	}
}
