/*
 * Fetches the user's bonus points as request type 24 and parses the reply by hand into an
 * HttpMyscoreInfo with code, message, redirect URI and the whole-number part of the points.
 */
package app.request;

import android.os.Handler;

import com.wellavan.dhcloud.module.mine.http.responseModel.HttpMyscoreInfo;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 我的积分
 */
public class MyScoreRequest extends BaseRequest
{
	private HttpMyscoreInfo result;

	public MyScoreRequest(Handler handler)
	{
		setType(24);
		setUrl(AppHelper.getServerUrl() + "/login/getCusBonus.action");
		setHandler(handler);
	}

	@Override
	public boolean parseResponse(String response)
	{
		String score;
		try
		{
			// Created before parsing, so getData is non-null after any parseResponse call, even
			// when the body is not JSON.
			result = new HttpMyscoreInfo();
			JSONObject json = new JSONObject(response);
			result.setCode(json.optString("code", ""));
			result.setMessage(json.optString("message", ""));
			// Without data, redirectUri and score are never set.
			if(json.has("data"))
			{
				JSONObject jsonData = json.getJSONObject("data");
				result.setRedirectUri(jsonData.optString("redirectUri", ""));
				score = jsonData.optString("bonus", "");
				// Truncates rather than rounds: bonus 120.75 becomes 120, while values without a
				// dot pass through unchanged.
				if(score.contains("."))
				{
					score = score.substring(0, score.indexOf("."));
				}
				result.setScore(score);
			}
		} catch (Exception e) {
		}
		// Parse errors are swallowed, so this always returns true.
		return true;
	}
	
	@Override
	public HttpMyscoreInfo getData()
	{
		return this.result;
	}
}
