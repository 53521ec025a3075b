/*
 * Single interface through which every vendor push channel reports its registration state,
 * messages and notification events, each call tagged with its Context.
 */
package push;

import android.content.Context;

/**
 * 厂商推送通道 (小米/华为/vivo) 的事件回调, 由各通道的接收器在主线程调用
 */
public interface PushCallback {

    /**
     * code follows PushStatus, and any other value is a vendor error code.
     */
    void onRegisterResult(Context context, int code, String regId);

    void onUnregistered(Context context);

    /** 透传消息 */
    void onMessage(Context context, PushMessage message);

    void onNotificationClicked(Context context, PushMessage message);

    void onNotificationArrived(Context context, PushMessage message);
}
