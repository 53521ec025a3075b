/*
 * Queries one page of a supplier's promotions from the queryMzPromotions endpoint. The body
 * carries page, a fixed ten rows and the supplier id, and parseResponse stores the Gson-parsed
 * reply for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMzPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询买赠优惠
 */
public class MzPromotionRequest extends BaseRequest {
	
	private HttpGetMzPromotionsResponse mzPromotionResponse;
	
	public MzPromotionRequest(Handler handler, int pageNumber, String supplierId){
		setType(15);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryMzPromotions.action");
		setHandler(handler);
		
		// Page 3 for supplier s1 gives a body of page 3, rows 10 and supplyId s1. Each request
		// covers exactly one page.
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
		// Parsing is not wrapped in a try, so a reply Gson rejects throws out of this method.
		mzPromotionResponse = gson.fromJson(responseStr, HttpGetMzPromotionsResponse.class);
		return true;
	}
	
	@Override
	public HttpGetMzPromotionsResponse getData() {
		return mzPromotionResponse;
	}
}
