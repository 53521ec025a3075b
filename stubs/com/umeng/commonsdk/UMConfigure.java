// Stands in for Umeng analytics' UMConfigure (not served): records the policy answer; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean policyGranted;
    private static boolean initialized;

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    /** Starts only after the policy was granted. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = policyGranted;
    }
}
