/*
 * Single entry point that wires vendor push channels to the app's PushCallback. register first
 * sets up logging and the onlyXg choice, then installs one adapter on all three vendor receivers,
 * and only after that starts registration for the channel RomDetector picks, so the receivers
 * already hold the adapter when a vendor SDK replies. Any other ROM type registers no vendor
 * channel.
 */
package app.pushsdk;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zk.push.emui.EMHuaWeiPushService;
import com.zk.push.miui.MiuiReceiver;
import com.zk.push.vivo.PushMessageReceiverImpl;

import app.util.Logger;
import app.util.ManifestMetaData;
import app.util.RomDetector;
import push.PushMessage;

/**
 * 推送入口: 把各厂商通道的事件转给应用的回调, 并按手机系统 (RomDetector) 注册对应厂商的通道
 */
public class PushManager {

    /**
     * @param logEnabled 是否记录推送日志
     * @param logDir     推送日志目录 (以 / 结尾)
     * @param onlyXg     为 true 时不使用厂商通道
     */
    public static void register(final Context context, boolean logEnabled, String logDir, boolean onlyXg,
                                final PushCallback callback) {
        Logger.setup(logEnabled, logDir);
        RomDetector.setDisabled(onlyXg);

        // Adapter that renames vendor events: vendor onMessage goes to onMessageThrough and
        // onNotificationArrived goes to onMessage, so the two message kinds swap names here.
        push.PushCallback vendorCallback = new push.PushCallback() {
            @Override
            public void onRegisterResult(Context ctx, int code, String regId) {
                callback.onRegister(ctx, code, regId);
            }

            @Override
            public void onUnregistered(Context ctx) {
                callback.onUnRegister(ctx);
            }

            @Override
            public void onMessage(Context ctx, PushMessage message) {
                callback.onMessageThrough(ctx, message);
            }

            @Override
            public void onNotificationClicked(Context ctx, PushMessage message) {
                callback.onMessageClicked(ctx, message);
            }

            @Override
            public void onNotificationArrived(Context ctx, PushMessage message) {
                callback.onMessage(ctx, message);
            }
        };
        // The same adapter is set on all three receivers, whichever channel is registered below.
        MiuiReceiver.setCallback(vendorCallback);
        EMHuaWeiPushService.setCallback(vendorCallback);
        PushMessageReceiverImpl.setCallback(vendorCallback);

        // Read after setDisabled above so the onlyXg choice is already in place when the ROM type
        // is decided.
        int romType = RomDetector.getRomType();
        Logger.log("push register romtype: " + RomDetector.getRomName());
        // Type 1 registers through MiPushClient with the app id and key read from manifest
        // meta-data.
        if (romType == 1) {
            MiPushClient.registerPush(context, ManifestMetaData.getMetaData(context, "com.xiaomi.push.appid"),
                    ManifestMetaData.getMetaData(context, "com.xiaomi.push.appkey"));
        } else if (romType == 2) {
            // 华为的 token 由 EMHuaWeiPushService.onNewToken 送达
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Called on its own thread, since HMS getToken must not run on the main
                        // thread; an ApiException is only logged.
                        HmsInstanceId.getInstance(context).getToken(ManifestMetaData.getMetaData(context, "com.huawei.hms.client.appid"), "HCM");
                    } catch (ApiException e) {
                        Logger.log("emui register fail:" + e.getMessage());
                    }
                }
            }.start();
        } else if (romType == 3) {
            // vivo 的 regId 由 PushMessageReceiverImpl.onReceiveRegId 送达
            PushClient.getInstance(context).initialize();
            // Follows initialize on the same PushClient; the reported state is only logged and
            // does not affect register.
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Logger.log("vivo turnOnPush state:" + state);
                }
            });
        }
    }
}
