/*
 * Queries one page of a supplier's products from the minimum-price endpoint. The body carries
 * page, ten rows and the supplier id, and parseResponse keeps the Gson-parsed reply for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetTjPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询特价优惠
 */
public class TjPromotionRequest extends BaseRequest {
	
	private HttpGetTjPromotionsResponse tjPromotionResponse;
	
	public TjPromotionRequest(Handler handler, int pageNumber, String supplierId){
		setType(35);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryMinPriceProducts.action");
		setHandler(handler);
		// Page 2 for supplier s1 gives page 2, rows 10 and supplyId s1. The page number is fixed
		// when the request is built.
		JSONObject json = new JSONObject();
		try {
			json.put("page", pageNumber);
			json.put("rows", 10);
			json.put("supplyId", supplierId);
			setBody(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		// Nothing here catches Gson errors, so a reply Gson rejects throws to the caller of
		// parseResponse.
		tjPromotionResponse = gson.fromJson(responseStr, HttpGetTjPromotionsResponse.class);
		return true;
	}
	
	@Override
	public HttpGetTjPromotionsResponse getData() {
		return tjPromotionResponse;
	}
}
