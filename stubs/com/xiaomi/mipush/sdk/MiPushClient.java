// Stand-in for the Xiaomi push SDK's client: there is no Xiaomi push service on this machine, so
// registering and unregistering reach no service and no result comes back to the receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
