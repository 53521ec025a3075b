// Stands in for Tencent LiteAV's global setup: keeps the licence the app sets at start; the pusher refuses to push without one.
package com.tencent.rtmp;

import android.content.Context;
import android.text.TextUtils;

public class TXLiveBase {
    private static final TXLiveBase instance = new TXLiveBase();
    private String licenceUrl;
    private String licenceKey;

    public static TXLiveBase getInstance() {
        return instance;
    }

    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }

    boolean hasLicence() {
        // Only non-empty values are checked; the real SDK validates the licence instead of
        // trusting any URL and key.
        return !TextUtils.isEmpty(licenceUrl) && !TextUtils.isEmpty(licenceKey);
    }
}
