/*
 * Callbacks the app implements to receive push events. PushManager maps each vendor event onto one
 * of these, so onMessage means a notification arrived and onMessageThrough a pass-through message.
 */
package app.pushsdk;

import android.content.Context;

import push.PushMessage;

/**
 * 应用收到的推送事件, 由 PushManager.register 接到各厂商通道上
 */
public interface PushCallback {

    void onRegister(Context context, int errorCode, String registerID);

    void onUnRegister(Context context);

    /** 通知到达 */
    void onMessage(Context context, PushMessage message);

    /** 透传消息 */
    void onMessageThrough(Context context, PushMessage message);

    void onMessageClicked(Context context, PushMessage message);
}
