/*
 * Runs multipart uploads on a background task. The request must be an UploadRequest; its headers,
 * params, field name, file path and file name go to HttpUtil.uploadMultipart. The parsed result is
 * then sent to the request's handler, with the type as what and getData() as obj. This executor
 * keeps no retry count.
 */
package app.request;

import android.os.Handler;
import android.os.Message;

import app.executor.TaskExecutor;
import request.UploadRequest;

public class UploadExecutor {
	private TaskExecutor executor;
	private static UploadExecutor instance;

	/**
	 * Creates the shared instance on the first call and returns that instance afterwards.
	 */
	public static UploadExecutor getInstance() {
		if (instance == null)
			instance = new UploadExecutor();
		return instance;
	}

	public UploadExecutor() {
		if (executor == null) {
			executor = new TaskExecutor();
		}
	}

	public void upload(final BaseRequest request) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// A request of another class throws ClassCastException here and is reported
					// through the catch as a failed upload.
					UploadRequest r = (UploadRequest)request;
					String response = HttpUtil.uploadMultipart(request.getUrl(),
							r.getHeaders(),
							r.getParams(),
							r.getFieldName(),
							r.getFilePath(),
							r.getFileName());
					request.setSuccess(r.parseResponse(response));
					if (request.getHandler() != null) {
						Handler handler = request.getHandler();
						Message message = handler.obtainMessage();
						message.what = request.getType();
						message.obj = request.getData();
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// On failure success is set to false and the handler still gets the message, with
					// getData() as obj (null when no response was parsed).
					e.printStackTrace();
					request.setSuccess(false);
					if (request.getHandler() != null) {
						Handler handler = request.getHandler();
						// obtainMessage(what, obj) builds the same message as the manual setup in
						// the success path.
						handler.sendMessage(handler.obtainMessage(request.getType(), request.getData()));
					}
				}
			}
		};
		executor.submit(task);
	}
}
