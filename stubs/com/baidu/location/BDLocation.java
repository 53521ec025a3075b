// Stands in for the Baidu location SDK (com.baidu.location, not served): one fix, taken from the platform's
// LocationManager, with the address the platform's Geocoder gives (if any).
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.PlatformLocation;

public class BDLocation extends PlatformLocation.Fix {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String time;

    /** No fix: no provider or no permission. */
    BDLocation() {
        super(new Location(""), null);
        locType = TypeCriteriaException;
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    BDLocation(Location location, Address address) {
        super(location, address);
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime()));
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public boolean hasRadius() {
        return location.hasAccuracy();
    }

    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return addressLine();
    }

    public String getStreetNumber() {
        return address == null ? null : address.getSubThoroughfare();
    }
}
