/*
 * Fetches the products for the given ids, always the first page of up to 100 rows, and reuses the
 * hot-product Gson model for the reply.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询产品列表
 */
public class ProductListRequest extends BaseRequest {
	
	private HttpGetHotProductResponse productListResponse;
	
	public ProductListRequest(Handler handler, String productId){
		setType(43);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryPds.action");
		setHandler(handler);
		JSONObject json = new JSONObject();
		try {
			// productId is sent unchanged as pdIds. page and rows are sent as the strings "1" and
			// "100", not as numbers like in the paged queries.
			json.put("pdIds", productId);
			json.put("page", "1");
			json.put("rows", "100");
			setBody(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		productListResponse = gson.fromJson(responseStr, HttpGetHotProductResponse.class);
		return true;
	}
	
	@Override
	public HttpGetHotProductResponse getData() {
		return productListResponse;
	}
}
