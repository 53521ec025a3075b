/*
 * Receives Xiaomi MiPush broadcasts and relays them to one static PushCallback, with each call
 * posted to the main handler and skipped while no callback is set. The outcome of the register
 * command becomes a register result. Clicked, arrived and pass-through messages all go through
 * buildMessage into PushMessage objects tagged platform 1, then reach different callback methods.
 * unregister notifies and clears the callback on the main thread, then asks MiPushClient to
 * unregister.
 */
package com.zk.push.miui;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONObject;

import push.PushCallback;
import push.PushMessage;
import push.PushStatus;

import app.util.MainHandler;
import app.util.Logger;

public class MiuiReceiver extends PushMessageReceiver {

    /**
     * Static because the system creates receiver instances itself; this is their only link to the
     * app, set by setCallback and cleared by unregister.
     */
    private static PushCallback callback;
    /**
     * Per instance, so it holds the registration id only for the receiver handling the current
     * register result.
     */
    private String regId;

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
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        final String command = message.getCommand();
        Logger.log("mi onReceiveRegisterResult command:" + command);
        super.onReceiveRegisterResult(context, message);
    }

    @Override
    public void onCommandResult(final Context context, final MiPushCommandMessage message) {
        String command = message.getCommand();
        Logger.log("mi onCommandResult command:" + command);
        List<String> arguments = message.getCommandArguments();
        // The first command argument, or null when there are none; for a register command it
        // carries the registration id.
        final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 means success. Any other result code is handed on unchanged instead of
            // a PushStatus value.
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                if (callback != null) {
                    MainHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // regId is read when the runnable runs, from the field this
                                // receiver set just above.
                                callback.onRegisterResult(context, PushStatus.SUCCESS, regId);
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
                                // The long result code is narrowed to int and passed where a
                                // PushStatus value goes, so the callback sees the SDK's own code.
                                callback.onRegisterResult(context, (int) message.getResultCode(), null);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.log("mi onNotificationMessageClicked:" + message.toString());
        if (callback != null) {
            final PushMessage pushMessage = buildMessage(message);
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

    @Override
    public void onNotificationMessageArrived(final Context context, MiPushMessage message) {
        Logger.log("mi onNotificationMessageArrived:" + message.toString());
        if (callback != null) {
            // The message is built on the receiving thread before posting, so the runnable only
            // delivers it.
            final PushMessage pushMessage = buildMessage(message);
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNotificationArrived(context, pushMessage);
                    }
                }
            });
        }
    }

    @Override
    public void onReceivePassThroughMessage(final Context context, MiPushMessage message) {
        Logger.log("mi onReceivePassThroughMessage:" + message.toString());
        if (callback != null) {
            final PushMessage pushMessage = buildMessage(message);
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // Pass-through messages go to onMessage rather than to a notification
                        // callback.
                        callback.onMessage(context, pushMessage);
                    }
                }
            });
        }
    }

    /**
     * Copies the id, notify type, title and content from the SDK message; all three event methods
     * share it, so every Xiaomi message reaches the callback in the same shape.
     */
    private PushMessage buildMessage(MiPushMessage message) {
        final PushMessage pushMessage = new PushMessage();
        pushMessage.setMessageId(message.getMessageId());
        pushMessage.setNotifyType(message.getNotifyType());
        pushMessage.setTitle(message.getTitle());
        pushMessage.setContent(message.getContent());
        // A "title" in JSON content overrides the SDK title. Content {"title":"Hi"} gives "Hi";
        // {"a":1} and plain text keep the SDK title.
        try {
            pushMessage.setTitle(new JSONObject(message.getContent()).optString("title", message.getTitle()));
        } catch (Exception ignored) {
        }
        // 1 marks a message delivered through Xiaomi push
        pushMessage.setPlatform(1);
        return pushMessage;
    }
}
