// Stands in for Umeng analytics (com.umeng.analytics.MobclickAgent, not served): events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        // The event is only logged; Umeng would record and upload it.
        Log.i("MobclickAgent", "event " + eventId);
    }
}
