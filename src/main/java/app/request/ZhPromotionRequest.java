/*
 * Queries one page of a supplier's promotions from the queryZhPromotions endpoint. The body holds
 * page, ten rows and the supplier id, and parseResponse stores the Gson-parsed reply for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZhPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询组合优惠
 */
public class ZhPromotionRequest extends BaseRequest {
	
	private HttpGetZhPromotionsResponse zhPromotionResponse;
	
	public ZhPromotionRequest(Handler handler, int pageNumber, String supplierId){
		setType(16);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryZhPromotions.action");
		setHandler(handler);
		
		// Page 1 for supplier s1 gives page 1, rows 10 and supplyId s1. A JSONException is
		// printed, and the request then has no body.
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
		// Gson errors are not caught, so a malformed reply ends parseResponse with an exception.
		zhPromotionResponse = gson.fromJson(responseStr, HttpGetZhPromotionsResponse.class);
		return true;
	}
	
	@Override
	public HttpGetZhPromotionsResponse getData() {
		return zhPromotionResponse;
	}
}
