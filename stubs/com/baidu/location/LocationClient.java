// Stands in for the Baidu location SDK (com.baidu.location, not served): hands on to the platform's
// LocationManager (GPS and network providers). start() delivers the newest last known fix, then each update
// every scanSpan ms; without a provider or permission it delivers one TypeCriteriaException result.
package com.baidu.location;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformLocation;

public class LocationClient {
    private static boolean agreePrivacy;

    private final PlatformLocation platform;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("privacy not agreed");
        }
        platform = new PlatformLocation(context, this::deliver);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        platform.start(option.scanSpan, true);
    }

    public void stop() {
        started = false;
        platform.stop();
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation fix = location == null ? new BDLocation()
                : new BDLocation(location, option.needAddress ? platform.addressOf(location) : null);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
