// Stands in for Tencent LiteAV's player listener: play events (2004 begin, -2301 disconnected, 2006 end) with a Bundle holding "EVT_MSG".
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);
}
