/*
 * Queries certification status as request type 25 against a path under AppHelper.getServerUrl();
 * parseResponse maps the JSON reply with Gson into the object getData returns.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;

import app.util.AppHelper;

public class CertificationStatusRequest extends BaseRequest
{

	private HttpCertificationResponse result;
	/**
	 * 查询认证状态
	 * @param handler
	 */
	public CertificationStatusRequest(Handler handler, String customId,String tenantUid)
	{
		setType(25);
		setUrl(AppHelper.getServerUrl() + "/emsvr/signature/queryAuthStatusNew.action");
		setHandler(handler);
	}
	
	@Override
	public boolean parseResponse(String response)
	{
		
       // Returns true whatever the body holds; an empty body gives null and malformed JSON makes
       // fromJson throw.
       result = new Gson().fromJson(response, HttpCertificationResponse.class);
		return true;
	}

	@Override
	public HttpCertificationResponse getData()
	{
		return this.result;
	}
	
}
