// Stands in for the AMap location SDK (com.amap.api.location, not served): receives the fixes of a client.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
