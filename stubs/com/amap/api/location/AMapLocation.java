// Stands in for the AMap location SDK (com.amap.api.location, not served): one fix from the platform's
// LocationManager (error code 0), or an error (code 12: no permission or provider), with the Geocoder's address.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation {
    private final Location location;
    private final Address address;
    private final int errorCode;

    AMapLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
        this.errorCode = 0;
    }

    AMapLocation(int errorCode) {
        this.location = new Location("lbs");
        this.address = null;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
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
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getCityCode() {
        return address == null ? null : address.getPostalCode();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }
}
