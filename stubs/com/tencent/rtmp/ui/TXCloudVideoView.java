// Stands in for Tencent LiteAV's video view (a renderer that can't be had): a plain frame the player and pusher draw into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        // Only child views are removed; the real view also releases its renderer.
        removeAllViews();
    }
}
