package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetAssetValResponse;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询资产数值
 */
public class AssetValRequest extends BaseRequest {
	
	public HttpGetAssetValResponse assetValResponse;
	public int requestType;
	public String url2;
	
	/**
	 * url is a path appended to the server URL. It is kept raw along with requestType, and getData
	 * returns this object, so the receiver gets both next to assetValResponse.
	 */
	public AssetValRequest(Handler handler, String url, int requestType){
		setType(49);
		setUrl(AppHelper.getServerUrl() + url);
		setHandler(handler);
		JSONObject json = new JSONObject();
		setBody(json.toString());

		this.requestType = requestType;
		this.url2 = url;
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		assetValResponse = gson.fromJson(responseStr, HttpGetAssetValResponse.class);
		return true;
	}
	
	@Override
	public AssetValRequest getData() {
		return this;
	}
}
