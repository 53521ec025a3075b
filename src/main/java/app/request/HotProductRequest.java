/*
 * Queries one page of a supplier's hot products. The constructor builds a JSON body from the page,
 * a fixed row count and the supplier id, and parseResponse maps the reply into a Gson model that
 * getData returns.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询供应商的热销产品
 */
public class HotProductRequest extends BaseRequest {
	
	private HttpGetHotProductResponse hotProductResponse;
	private int pageNumber;
	
	public HotProductRequest(Handler handler, int pageNumber, String supplierId){
		setType(7);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryHotPds.action");
		setHandler(handler);
		this.pageNumber = pageNumber;
				
		// For page 2 and supplier s1 the body holds page 2, rows 500 and supplyId s1. The page
		// size is much larger than the 10 used by the promotion queries.
		JSONObject json = new JSONObject();
		try {
			json.put("page", pageNumber);
			json.put("rows", 500);
			json.put("supplyId", supplierId);
			setBody(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		hotProductResponse = gson.fromJson(responseStr, HttpGetHotProductResponse.class);
		return true;
	}
	
	@Override
	public HttpGetHotProductResponse getData() {
		return hotProductResponse;
	}
}
