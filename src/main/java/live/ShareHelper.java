/*
 * Static helpers that share no state. One shows a bottom dialog across the full display width with
 * its input focused and the keyboard toggled. One renders a count, using a "w" suffix from ten
 * thousand upward. One sends a ZhiboItem's share text straight to WeChat through a chooser, or
 * shows a not-installed toast.
 */
package live;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import java.util.ArrayList;
import java.util.List;

import dialog.BottomDialog;

public class ShareHelper {
	public static void showFullWidthDialog(Activity context, BottomDialog dialog) {
		Display display = context.getWindowManager().getDefaultDisplay();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Only the width is changed; the window's other layout attributes stay as they were.
		wlp.width = display.getWidth();
		dialog.getWindow().setAttributes(wlp);
		dialog.setCancelable(true);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

		// toggleSoftInput flips the keyboard's current state, so it opens only if it is hidden at
		// this point.
		dialog.inputView.requestFocus();
		((InputMethodManager) dialog.getContext()
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void setCountText(TextView textView, int count) {
		// A count of zero or less leaves the view's text and visibility untouched.
		if (count > 0) {
			if (count >= 10000) {
				// Ten-thousands get a "w" suffix and one truncated decimal: 12345 gives 1.2w,
				// 20000 gives 2w, and 10999 gives 1.0w since 999 / 1000 is 0.
				int left = count % 10000;
				String w = left != 0 ? ("." + (left / 1000) + "w") : "w";
				textView.setText(String.valueOf(count / 10000) + w);
			} else {
				textView.setText(String.valueOf(count));
			}
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	public static void shareToWeChat(Activity context, ZhiboItem zhiboItem) {
		String title = String.format(context.getString(R.string.zhibo_share_title), zhiboItem.anchor_tenant_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		// If no activity handles ACTION_SEND for text, the method ends silently with no toast.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo resolveInfo : resInfo) {
				Intent targetedShare = new Intent(Intent.ACTION_SEND);
				targetedShare.setType("text/plain");
				String packageName = resolveInfo.activityInfo.packageName;
				// Only the first handler whose package contains com.tencent.mm is taken, and the
				// intent is pinned to its ShareImgUI component. The zhibo_share format places the
				// title in 【】 with the theme content, the share URL and the app label.
				if (packageName.contains("com.tencent.mm")) {
					targetedShare.setPackage(packageName);
					targetedShare
							.putExtra(
									Intent.EXTRA_TEXT,
									String.format(
											context.getString(R.string.zhibo_share),
											"【" + title + "】 " + zhiboItem.theme_content + "\n",
											zhiboItem.share_url,
											context.getString(context.getApplicationInfo().labelRes)));

					ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName,
							"com.tencent.mm.ui.tools.ShareImgUI");
					targetedShare.setComponent(comp);
					targetedShareIntents.add(targetedShare);
					break;
				}
			}
			if (targetedShareIntents.size() > 0) {
				// The single targeted intent becomes the chooser's base, so EXTRA_INITIAL_INTENTS
				// receives an empty array.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						context.getString(R.string.wx_share));
				if (chooserIntent == null) {
					return;
				}
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[]{}));
				try {
					context.startActivity(chooserIntent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(context, "Can't find share component to share",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, context.getString(R.string.wx_notinstall),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
