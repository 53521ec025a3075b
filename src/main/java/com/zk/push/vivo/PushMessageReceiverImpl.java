/*
 * Receives vivo push events and relays them through the main handler, skipping delivery while no
 * callback is set. A clicked notification is copied into a PushMessage with notify type 1 and
 * platform 3. unregister notifies and clears the callback on the main thread, then turns push off
 * through PushClient.
 */
package com.zk.push.vivo;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import push.PushCallback;
import push.PushMessage;
import push.PushStatus;

import app.util.MainHandler;
import app.util.Logger;

/**
 * Bridges vivo push events to one static PushCallback, always invoked on the main thread. The
 * registration id and notification clicks are forwarded.
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    /**
     * Static so that receiver instances created outside the app reach the callback the app set
     * through setCallback.
     */
    private static PushCallback callback;

    public static void setCallback(PushCallback pushCallback) {
        callback = pushCallback;
    }

    public static void unregister(Context context) {
        if (callback != null) {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onUnregistered(context);
                        callback = null;
                    }
                }
            });
        }
        // turnOffPush reports its outcome to this listener later; the code is only logged and
        // never reaches the callback.
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int code) {
                Logger.log("oppo unregister code:" + code);
            }
        });
    }

    /**
     * The registration id the vivo service assigns is reported as a successful registration.
     */
    @Override
    public void onReceiveRegId(final Context context, final String regId) {
        Logger.log("vivo onReceiveRegId:" + regId);
        if (callback != null) {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again since unregister may clear the callback before this runs.
                    if (callback != null) {
                        callback.onRegisterResult(context, PushStatus.SUCCESS, regId);
                    }
                }
            });
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, UPSNotificationMessage message) {
        Logger.log(" vivo onNotificationMessageClicked ====");
        if (callback != null) {
            final PushMessage pushMessage = new PushMessage();
            // The notify type is fixed at 1 for every click, whatever the notification was; the
            // numeric message id becomes a string to fit PushMessage.
            pushMessage.setNotifyType(1);
            pushMessage.setMessageId(String.valueOf(message.getMsgId()));
            pushMessage.setTitle(message.getTitle());
            pushMessage.setContent(message.getContent());
            // 3 marks a message delivered through vivo push
            pushMessage.setPlatform(3);
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNotificationClicked(context, pushMessage);
                    }
                }
            });
        }
    }
}
