/*
 * Fetches a supplier's showcase goods, sending only the supplier id, and returns the Gson-parsed
 * reply through getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetShopWindowResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询供应商的橱窗商品列表
 */
public class ShopWindowRequest extends BaseRequest {

	private HttpGetShopWindowResponse shopWindowResponse;

	public ShopWindowRequest(Handler handler, String supplierId){
		setType(42);
		setUrl(AppHelper.getServerUrl() + "/emsvr/showcase/goods/queryShowcaseGoods.action");
		setHandler(handler);
		JSONObject json = new JSONObject();
		try {
			// No page or rows fields are sent, unlike the paged queries. With org.json, a null
			// supplierId removes the key, which leaves the body an empty object.
			json.put("supplyId", supplierId);
			setBody(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		// Gson errors are not caught here.
		shopWindowResponse = gson.fromJson(responseStr, HttpGetShopWindowResponse.class);
		return true;
	}

	@Override
	public HttpGetShopWindowResponse getData() {
		return shopWindowResponse;
	}
}
