/*
 * Holds the state of one HTTP request and carries its outcome back to the caller. Callers fill in
 * url, headers, params or body and an optional handler, and an executor sends the request.
 * Subclasses turn the reply into a result through parseResponse and expose it through getData. The
 * type is used as the message code sent to the handler, and executors update retryCount and
 * success as the request passes through them.
 */
package app.request;

import android.os.Handler;

import java.util.HashMap;

public abstract class BaseRequest {
	// 类型
	private int type;
	// 服务器地址
	private String url;
	// 请求体
	private String body;
	// 重试次数
	private int retryCount;

	/**
	 * Protected so subclasses can fill headers and params directly; executors read them through
	 * the getters.
	 */
	protected HashMap<String, String> headers;
	protected HashMap<String, String> params;
	private HashMap<String, String> extras;
	// 是否成功
	private boolean success;
	// 处理类
	protected Handler handler;

	/**
	 * The body starts empty rather than null, and success starts true, so a request that is never
	 * parsed still reads as successful. All three maps are created here, so callers can add
	 * entries straight into the maps the getters return.
	 */
	public BaseRequest() {
		this.body = "";
		retryCount = 0;
		success = true;
		headers = new HashMap<String, String>();
		params = new HashMap<String, String>();
		extras = new HashMap<String, String>();
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getUrl() {
		return url;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBody() {
		return body;
	}

	// 解析
	public abstract boolean parseResponse(String response);

	// 获取结果
	public abstract Object getData();

	public HashMap<String, String> getParams() {
		return params;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
