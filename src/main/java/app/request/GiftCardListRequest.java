package app.request;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

public class GiftCardListRequest extends BaseRequest
{

	private boolean hasGiftCards = false;
	/**
	 * tenant gift card status
	 * @param handler
	 */
	public GiftCardListRequest(Handler handler, String customId, String supplierId, String tenantId)
	{
		setType(37);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/rebate/giftCard/client/v1/list.action");
		setHandler(handler);
		JSONObject json = new JSONObject();
		try
		{
			// The keys differ from the parameter names: customId goes as cmId and supplierId as
			// supplyId. myAll is sent as a string.
			json.put("cmId", customId);
			json.put("supplyId", supplierId);
			json.put("tenantId", tenantId);
			json.put("myAll","true");
			setBody(json.toString());
		} catch (JSONException e)
		{
		}
	}
	
	@Override
	public boolean parseResponse(String response)
	{

		try
		{
			JSONObject json = new JSONObject(response);
			// Bad JSON, a missing "data" array or an empty one leaves hasGiftCards false. The
			// method returns true either way.
			if(json.has("data")){
				JSONArray array = json.getJSONArray("data");
				if(array.length()>0)
					hasGiftCards = true;
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public Boolean getData()
	{
		return this.hasGiftCards;
	}
}
