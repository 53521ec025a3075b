/*
 * Receives Huawei HMS push events in a service and relays them to one static PushCallback, with
 * each call posted to the main handler. setCallback has to run before events arrive, because
 * messages and token results are dropped while callback is null. Incoming data becomes a
 * PushMessage tagged platform 2, and each new token becomes a SUCCESS or FAILURE register result.
 * unregister notifies and clears the callback on the main thread and deletes the token on a
 * separate thread.
 */
package com.zk.push.emui;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import org.json.JSONObject;

import push.PushCallback;
import push.PushMessage;
import push.PushStatus;

import app.util.MainHandler;
import app.util.Logger;
import app.util.ManifestMetaData;

public class EMHuaWeiPushService extends HmsMessageService {

    /**
     * Static so that the service instance the system creates sees the callback the app set; it is
     * read as events arrive and cleared inside the runnable that unregister posts.
     */
    private static PushCallback callback;
    private static String pushToken;

    public static void setCallback(PushCallback pushCallback) {
        callback = pushCallback;
    }

    /**
     * Notifying and clearing the callback happen on the main thread, while the token deletion runs
     * on a new thread, so the two finish in no fixed order.
     */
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
        new Thread() {
            @Override
            public void run() {
                try {
                    // deleteToken is a blocking HMS call, hence the separate thread; the app id
                    // comes from manifest meta-data and "HCM" is the token scope. A failure is
                    // only logged.
                    HmsInstanceId.getInstance(context).deleteToken(ManifestMetaData.getMetaData(context, "com.huawei.hms.client.appid"), "HCM");
                } catch (ApiException e) {
                    Logger.log("emui unregister fail:" + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Logger.log("emui onMessageReceived:" + message.toString());
        try {
            // The message is built only when a callback is set; otherwise the event is just
            // logged.
            if (callback != null) {
                final PushMessage pushMessage = new PushMessage();
                pushMessage.setContent(message.getData());
                try {
                    // The title is the "title" field of the data parsed as JSON: {"title":"Hi"}
                    // gives "Hi", {"a":1} gives an empty string, and non-JSON data throws, which
                    // leaves the title unset.
                    pushMessage.setTitle(new JSONObject(message.getData()).optString("title"));
                } catch (Exception ignored) {
                }
                // 2 marks a message delivered through Huawei push
                pushMessage.setPlatform(2);
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because unregister may clear the callback between posting
                        // and running.
                        if (callback != null) {
                            callback.onMessage(EMHuaWeiPushService.this, pushMessage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        Logger.log("emui onMessageSent:" + msgId);
    }

    @Override
    public void onNewToken(final String token) {
        Logger.log("emui onNewToken:" + token);
        // A null or empty token is reported as FAILURE with no token; any other token is reported
        // as SUCCESS and passed along.
        if (!TextUtils.isEmpty(token)) {
            pushToken = token;
            if (callback != null) {
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRegisterResult(EMHuaWeiPushService.this, PushStatus.SUCCESS, token);
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRegisterResult(EMHuaWeiPushService.this, PushStatus.FAILURE, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        Logger.log("emui onSendError:" + msgId);
        super.onSendError(msgId, exception);
    }
}
