/*
 * Reads a customer's sign-in status, sent as cmId with request type 38, and exposes the signStatus
 * string from the reply's data object.
 */
package app.request;

import android.os.Handler;

import org.json.JSONObject;

import app.util.AppHelper;

public class SignStatusRequest extends BaseRequest
{

	private String signStatus;
	/**
	 * 查询签到状态
	 * @param handler
	 */
	public SignStatusRequest(Handler handler, String customId)
	{
		setType(38);
		setUrl(AppHelper.getServerUrl() + "/emsvr/sign/querySign.action");
		setHandler(handler);
		this.params.put("cmId", customId);
	}
	
	@Override
	public boolean parseResponse(String response)
	{

		try
		{
			JSONObject json = new JSONObject(response);
			// Only code 1 with data present sets signStatus; other replies leave it unchanged,
			// which is null on a fresh request, and a non-object data causes an exception that is
			// swallowed.
			if("1".equals(json.optString("code"))&&json.has("data")){
				this.signStatus = json.optJSONObject("data").optString("signStatus", "");
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public String getData()
	{
		return this.signStatus;
	}
}
