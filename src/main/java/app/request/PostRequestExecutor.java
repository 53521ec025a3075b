/*
 * Sends a request's body as JSON on a background task and reports back through the request's
 * handler. execute wraps the call in a Runnable submitted to a TaskExecutor. On a reply, the
 * response is parsed, the success flag is set from the parse result, and the result is dispatched.
 * On any exception, the request type is logged, retryCount is incremented and the result is still
 * dispatched, with success left unchanged.
 */
package app.request;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.executor.TaskExecutor;
import app.util.AppLogger;

public class PostRequestExecutor {
	private TaskExecutor executor;
	private static PostRequestExecutor instance;

	/**
	 * Creates the shared instance on the first call and returns that instance afterwards.
	 */
	public static PostRequestExecutor getInstance() {
		if (instance == null)
			instance = new PostRequestExecutor();
		return instance;
	}

	public PostRequestExecutor() {
		// For a newly built object the field is still null here, so each instance gets its own
		// TaskExecutor.
		if (executor == null) {
			executor = new TaskExecutor();
		}
	}

	/**
	 * 结果返回
	 */
	private void dispatchResult(final BaseRequest request) {
		// Without a handler the result is dropped; otherwise the message carries the type as what
		// and getData() as obj.
		if (request.getHandler() != null) {
			Handler handler = request.getHandler();
			Message message = handler.obtainMessage();
			message.what = request.getType();
			message.obj = request.getData();
			handler.sendMessage(message);
		}
	}

	/**
	 * 请求
	 */
	public void execute(final BaseRequest request) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// The raw reply string goes to the request's own parser, whose boolean becomes
					// the success flag.
					String response = HttpUtil.postJson(request.getUrl(), request.getHeaders(), request.getBody());
					boolean nRes = request.parseResponse(response);
					request.setSuccess(nRes);
					dispatchResult(request);
				} catch (SocketTimeoutException e) {
					AppLogger.logError("SocketTimeoutException type is "
							+ request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					dispatchResult(request);
				} catch (UnknownHostException e) {
					AppLogger.logError("UnknownHostException type is "
							+ request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					dispatchResult(request);
				} catch (IOException e) {
					AppLogger.logError("IOException type is "
							+ request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					dispatchResult(request);
				} catch (Exception e) {
					AppLogger.logError("Exception type is "
							+ request.getType());
					request.setRetryCount(request.getRetryCount() + 1);
					dispatchResult(request);
				}
			}
		};
		executor.submit(task);
	}
}
