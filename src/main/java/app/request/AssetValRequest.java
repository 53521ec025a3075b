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
	public int index;
	public String path;
	
	/**
	 * url is a path appended to the server URL. It is kept raw in path along with index, and getData
	 * returns this object, so the receiver gets both next to assetValResponse.
	 */
	public AssetValRequest(Handler handler, String url, int index){
		setType(49);
		setUrl(AppHelper.getServerUrl() + url);
		setHandler(handler);
		JSONObject json = new JSONObject();
		setBody(json.toString());

		this.index = index;
		this.path = url;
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
