/*
 * Checks for unread messages and reduces the reply's exist flag to 0 or 1 for getData.
 */
package app.request;

import android.os.Handler;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * 查询是否有未读消息
 */
public class UnreadMessageRequest extends BaseRequest {
	
	/**
	 * 0：没有未读消息，1：有未读消息
	 */
	private int unreadFlag;
	
	public UnreadMessageRequest(Handler handler){
		setType(32);
		setUrl(AppHelper.getServerUrl() + "/message/checkUnread.action");
		setHandler(handler);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			boolean exist = json.optBoolean("exist", false);
			// Only an exist value of true sets 1; a false or missing flag, or a reply that is not
			// JSON, leaves the field at 0.
			if(exist)
				unreadFlag = 1;
		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public Integer getData() {
		return unreadFlag;
	}
}
