/*
 * Fetches the asset list. The constructor sets the fixed endpoint and the handler and sends no
 * body, parseResponse maps the whole reply into a Gson model, and getData returns that model.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetAssetListResponse;

import app.util.AppHelper;

/**
 * 查询资产列表
 */
public class AssetListRequest extends BaseRequest {
	
	private HttpGetAssetListResponse assetListResponse;
	
	public AssetListRequest(Handler handler){
		setType(48);
		setUrl(AppHelper.getServerUrl() + "/std_mendian/shop/decoation/queryShowMyCapitals.action");
		setHandler(handler);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		// Gson errors are not caught here, so a reply Gson rejects leaves this method as an
		// exception.
		assetListResponse = gson.fromJson(responseStr, HttpGetAssetListResponse.class);
		return true;
	}
	
	@Override
	public HttpGetAssetListResponse getData() {
		return assetListResponse;
	}
}
