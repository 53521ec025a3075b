// Stands in for Tencent LiteAV's live player (a renderer that can't be had): takes a stream address and reports play begin; draws nothing.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** 0 when started (play begin follows on the main thread), -1 for an address that is no stream URL. */
    public int startPlay(String url, int type) {
        if (url == null || !url.matches("(?i)(rtmp|https?)://.+")) {
            return -1;
        }
        playing = true;
        // Only play begin is ever reported; no stream is fetched, decoded or drawn into the view,
        // unlike the real player.
        handler.post(() -> {
            if (playing && listener != null) {
                Bundle b = new Bundle();
                b.putString("EVT_MSG", "play begin");
                listener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, b);
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        if (clearLastFrame && view != null) {
            view.removeAllViews();
        }
        return 0;
    }
}
