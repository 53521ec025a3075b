// Stands in for the AMap location SDK (com.amap.api.location, not served): one fix from the platform's
// LocationManager (error code 0), or an error (code 12: no permission or provider), with the Geocoder's address.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import standin.PlatformLocation;

public class AMapLocation extends PlatformLocation.Fix {
    private final int errorCode;

    AMapLocation(Location location, Address address) {
        super(location, address);
        this.errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super(new Location("lbs"), null);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTime() {
        return location.getTime();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public boolean hasAccuracy() {
        return location.hasAccuracy();
    }

    public String getProvider() {
        return location.getProvider();
    }

    public String getAddress() {
        return addressLine();
    }
}
