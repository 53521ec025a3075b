package com.zk.push.vivo;

import android.content.Context;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import app.push.b_2;

import push.PushCallback;
import push.PushMessage;

import app.util2.MainHandler;
import app.util2.Logger;

import x8.a_2;
import x8.c_2;

/**
 * Bridges vivo push events to one static PushCallback, always invoked on the main thread. Only
 * notification clicks are forwarded.
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    private static PushCallback callback;

    public static void setCallback(PushCallback callback0) {
        callback = callback0;
    }

    public static void unregister(Context context) {
        if (callback != null) {
            // The callback is cleared after onUnregistered runs on the main thread, so it is
            // notified once.
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onUnregistered(context);
                    callback = null;
                }
            });
        }
        c_2.b(context).e(new a_2() {
            @Override
            public void a(int code) {
                Logger.log("oppo unregister code:" + code);
            }
        });
    }

    /**
     * The registration id is ignored here, so this receiver never calls onRegisterResult.
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
    }

    @Override
    public void onNotificationMessageClicked(final Context context, b_2 message) {
        Logger.log(" vivo onNotificationMessageClicked ====");
        if (callback != null) {
            final PushMessage pushMessage = new PushMessage();
            // Every message built here gets notify type 1 and platform 3, whatever the incoming
            // message holds.
            pushMessage.setNotifyType(1);
            pushMessage.setMessageId(String.valueOf(message.i()));
            pushMessage.setTitle(message.p());
            pushMessage.setContent(message.e());
            // 3 marks a message delivered through vivo push
            pushMessage.setPlatform(3);
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotificationClicked(context, pushMessage);
                }
            });
        }
    }
}
