/*
 * Constructing this exception also shows one logout dialog on the current activity. The message is
 * parsed as JSON for optional code and message fields. A time throttle on an application-wide
 * timestamp, plus a check on the dialog shared through AppHelper, keep repeated calls from
 * stacking dialogs. Any failure, including unparseable JSON, is printed and swallowed, so the
 * constructor never throws.
 */
package app.request;

import android.app.Activity;
import android.view.View;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.view.ConfirmDialog;

import app.base.ActivityStack;
import app.util.AppHelper;
import app.util.AppLogger;

import org.json.JSONObject;

/**
 * Http请求时没有验证到权限时，弹出退出弹窗
 */
public class UnauthorizedException extends Exception {
	/**
	 * Stays null when the JSON has no message field.
	 */
	private String errorMessage;

	public UnauthorizedException(String message) {
		super();
		try {
			JSONObject object = new JSONObject(message);
			String code = "";
			if (object.has("code")) {
				code = object.getString("code");
			}
			if (object.has("message")) {
				errorMessage = object.getString("message");
			}
			final Activity activity = ActivityStack.getInstance().currentActivity();
			if (activity != null) {
				// 5秒内重复触发时不再弹窗
				if (System.currentTimeMillis() - (DHApplication.lastUnauthorizedTime) < 5000) {
					// Each call inside the window refreshes the timestamp, so calls at 0, 3000 and
					// 6000 ms show a dialog only at 0.
					DHApplication.lastUnauthorizedTime = System.currentTimeMillis();
					return;
				}
				// The timestamp is updated before the showing check, so a call made while the
				// dialog is open also restarts the window.
				DHApplication.lastUnauthorizedTime = System.currentTimeMillis();
				// 已经显示
				if (AppHelper.unauthorizedDialog != null && AppHelper.unauthorizedDialog.isShowing()) {
					return;
				}

				AppLogger.logToken("token 401 code|message " + code + "|" + errorMessage);
				// The dialog is built on the UI thread, since this constructor can run on any
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConfirmDialog dialog = new ConfirmDialog(activity,
								activity.getString(R.string.res_msg_tip),
								errorMessage,
								ConfirmDialog.TYPE_SINGLE,
								new ConfirmDialog.ConfirmDialogListener() {
									@Override
									public void onClick(View v) {
										// Only button3 exits. Clearing the shared reference first
										// lets a later call show a new dialog.
										if (v.getId() == R.id.button3) {
											AppHelper.unauthorizedDialog.dismiss();
											AppHelper.unauthorizedDialog = null;
											AppHelper.exitApp();
										}
									}
								});
						// The dialog is stored before it is shown, so the isShowing check above
						// sees it on the next call.
						AppHelper.unauthorizedDialog = dialog;
						dialog.setKeepOpen(false);
						AppHelper.unauthorizedDialog.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
