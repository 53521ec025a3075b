/*
 * For an item whose live_status is "1", opens ZhiboPlayActivity with the item as extra, for result
 * with request code 1002, but only when the context is an Activity. Status "0" shows a not-started
 * toast, and any other status does nothing.
 */
package live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.main.ZhiboPlayActivity;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

public class ZhiboNavigator {
	public static void openZhiboPlay(Context context, ZhiboItem item) {
		if ("1".equals(item.live_status)) {
			Intent intent = new Intent(context, ZhiboPlayActivity.class);
			intent.putExtra("zhiboitem", item);
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				activity.startActivityForResult(intent, 1002);
				activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		} else if ("0".equals(item.live_status)) {
			Toast.makeText(context, context.getString(R.string.zhibo_notstart),
					Toast.LENGTH_SHORT).show();
		}
	}
}
