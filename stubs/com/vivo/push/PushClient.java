// Stand-in for the vivo push SDK's PushClient: there is no vivo push service on this machine, so
// switching push on or off answers NOT_SUPPORTED.
package com.vivo.push;

import android.content.Context;

public class PushClient {

    /** The state answered when no vivo push service is present. */
    public static final int NOT_SUPPORTED = -1;

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        // A new object on each call, unlike vivo's single shared client.
        return new PushClient();
    }

    /**
     * Does nothing; vivo's initialize connects to its push service.
     */
    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(NOT_SUPPORTED);
    }

    public void turnOffPush(IPushActionListener listener) {
        listener.onStateChanged(NOT_SUPPORTED);
    }
}
