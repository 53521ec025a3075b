// Stands in for Tencent LiteAV's pusher listener: push events (1002 push begin, negative = failure) with a Bundle holding "EVT_MSG".
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);
}
