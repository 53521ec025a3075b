// Stand-in for Huawei HMS push's HmsMessageService (the vendor's push service can't be had here).
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The HMS core delivers tokens and messages by calling these methods; no HMS core runs here.
 */
public class HmsMessageService extends Service {

    /**
     * Null here; the HMS service returns a binder for HMS core.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
