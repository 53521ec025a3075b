// Stands in for Tencent LiteAV's pusher (camera and encoder that can't be had): a plain camera preview, pushing to an rtmp address once a licence is set; paused it shows the pause image.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PUSH_ERR_INVALID_LICENCE = -5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXCloudVideoView preview;
    private int pauseImage;
    private boolean pushing;

    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setPauseImage(int resId) {
        pauseImage = resId;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        // No camera is opened; the view is only kept so the pause image can be shown on it, where
        // the real pusher renders the camera.
        preview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (clearLastFrame && preview != null) {
            preview.setBackground(null);
        }
        preview = null;
    }

    /** 0 when started (push begin follows on the main thread), -5 without a licence, -1 for a non-rtmp address. */
    public int startPusher(String url) {
        if (!TXLiveBase.getInstance().hasLicence()) {
            return PUSH_ERR_INVALID_LICENCE;
        }
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        pushing = true;
        // Nothing is captured, encoded or sent; only push begin is reported.
        handler.post(() -> {
            if (pushing && listener != null) {
                Bundle b = new Bundle();
                b.putString("EVT_MSG", "push begin");
                listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, b);
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
    }

    public void pausePusher() {
        if (preview != null && pauseImage != 0) {
            preview.setBackgroundResource(pauseImage);
        }
    }

    public void resumePusher() {
        if (preview != null) {
            preview.setBackground(null);
        }
    }
}
