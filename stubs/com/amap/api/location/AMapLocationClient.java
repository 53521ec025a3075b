// Stands in for the AMap location SDK (com.amap.api.location, not served): hands on to the platform's
// LocationManager (GPS and network providers), delivering the newest last known fix, then each update every
// interval ms (one fix only with onceLocation); without a provider or permission one error result (code 12).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;

import standin.PlatformLocation;

public class AMapLocationClient {
    private static boolean privacyAgreed;

    private final PlatformLocation platform;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        privacyAgreed = agree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyAgreed) {
            throw new Exception("privacy not agreed");
        }
        platform = new PlatformLocation(context, this::deliver);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        platform.start(option.interval, option.locationCacheEnable);
    }

    public void stopLocation() {
        started = false;
        platform.stop();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (!started || listener == null) {
            return;
        }
        if (option.onceLocation) {
            stopLocation();
        }
        listener.onLocationChanged(location == null ? new AMapLocation(12)
                : new AMapLocation(location, option.needAddress ? platform.addressOf(location) : null));
    }
}
