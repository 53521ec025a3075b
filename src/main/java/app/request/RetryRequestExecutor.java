/*
 * Sends requests on a background task and hands the parsed result to the request's handler. Type
 * 22 is sent as a file upload; every other type is sent as a form post of params. Failures are
 * logged, raise retryCount and go through the same dispatch. dispatchResult adds one rule: a
 * type-1 request whose retryCount is exactly 1 gets a switched server address, has its count
 * raised to 2 and is resubmitted instead of being reported.
 */
package app.request;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.executor.TaskExecutor;
import app.util.AppHelper;
import app.util.AppLogger;

public class RetryRequestExecutor {
	private TaskExecutor executor;
	private static RetryRequestExecutor instance;

	public static RetryRequestExecutor getInstance() {
		if (instance == null)
			instance = new RetryRequestExecutor();
		return instance;
	}

	public RetryRequestExecutor() {
		if (executor == null) {
			executor = new TaskExecutor();
		}
	}

	/**
	 * 结果返回
	 */
	private void dispatchResult(final BaseRequest request) {
		// 登录请求首次失败时切换服务器地址后重试
		if (request.getRetryCount() == 1 && request.getType() == 1) {
			// Example: a first failure raises retryCount from 0 to 1, so this branch runs; the
			// count is set to 2 before resubmitting, so a second failure makes it 3 and falls
			// through to the handler.
			AppHelper.switchServerUrl();
			// The url is rebuilt from the switched base address and a fixed path, replacing
			// whatever url the request had.
			request.setUrl(AppHelper.getServerUrl() + "/login/mobileLoginBySms.action");
			request.setRetryCount(request.getRetryCount() + 1);
			execute(request);
			// Returning here keeps the failed first attempt from reaching the handler.
			return;
		} else {
			if (request.getHandler() != null) {
				Handler handler = request.getHandler();
				Message message = handler.obtainMessage();
				message.what = request.getType();
				message.obj = request.getData();
				handler.sendMessage(message);
			}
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
					// 上传
					if (request.getType() == 22) {
						// The cast assumes type-22 requests are UploadLogRequest; any other class
						// throws ClassCastException, which the last catch counts as a failure.
						UploadLogRequest r = (UploadLogRequest)request;
						String response = HttpUtil.uploadFile(request.getUrl(), r.getHeaders(), r.filePath);
						boolean nRes = request.parseResponse(response);
						request.setSuccess(nRes);
						dispatchResult(request);
					} else {// post
						// The form post sends params, not body.
						String response = HttpUtil.postForm(request.getUrl(), request.getHeaders(), request.getParams());
						boolean nRes = request.parseResponse(response);
						request.setSuccess(nRes);
						dispatchResult(request);
					}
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
