/*
 * Queries one page of a supplier's promotions from the full-discounts endpoint. The constructor
 * puts page, rows and supplier id into a JSON body, and parseResponse maps the reply into a Gson
 * model for getData.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMjPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询满减优惠
 */
public class MjPromotionRequest extends BaseRequest {
	
	private HttpGetMjPromotionsResponse mjPromotionResponse;
	
	public MjPromotionRequest(Handler handler, int pageNumber, String supplierId){
		setType(36);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryFullDiscounts.action");
		setHandler(handler);
		
		// For page 1 and supplier s1 the body holds page 1, rows 10 and supplyId s1. The page is
		// fixed here, so each further page needs a new request.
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
		// Gson parse errors are not caught, so a malformed reply leaves this method as an
		// exception.
		mjPromotionResponse = gson.fromJson(responseStr, HttpGetMjPromotionsResponse.class);
		return true;
	}
	
	@Override
	public HttpGetMjPromotionsResponse getData() {
		return mjPromotionResponse;
	}
}
