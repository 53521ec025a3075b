// Shared by the Baidu and AMap location stand-ins (com.baidu.location, com.amap.api.location): fixes from the
// platform's LocationManager (GPS and network providers), with the address the platform's Geocoder gives (if any).
package standin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Requests fixes from the enabled GPS and network providers and delivers them to the Receiver on
 * the main thread, first posting the newest last known fix or a null when nothing could be
 * requested; stop drops both the posted call and the updates, and addressOf looks up a Geocoder
 * address for a Fix.
 */
public class PlatformLocation {

    /** Gets each fix on the main thread; null when no provider could be asked (none enabled, or no permission). */
    public interface Receiver {
        void onFix(Location location);
    }

    /** One fix and its address; a vendor's location class adds its own members. */
    public static class Fix {
        protected final Location location;
        protected final Address address;

        protected Fix(Location location, Address address) {
            this.location = location;
            this.address = address;
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        protected String addressLine() {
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

        /**
         * The postal code stands in here, whereas the vendors' own location classes return their
         * city code rather than a postal code.
         */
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

    private final Context context;
    private final LocationManager manager;
    private final Receiver receiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener platformListener;

    public PlatformLocation(Context context, Receiver receiver) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.receiver = receiver;
        this.platformListener = receiver::onFix;
    }

    /** Asks every enabled provider for a fix every intervalMs (at least 1 s); first hands on the newest last known fix if lastKnown. */
    public void start(long intervalMs, boolean lastKnown) {
        Location last = null;
        boolean requested = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager == null || !manager.isProviderEnabled(provider)) {
                    continue;
                }
                manager.requestLocationUpdates(provider, Math.max(intervalMs, 1000), 0, platformListener, Looper.getMainLooper());
                requested = true;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException e) {
                // no location permission
            }
        }
        final Location first = lastKnown ? last : null;
        final boolean ok = requested;
        handler.post(() -> {
            if (first != null) {
                receiver.onFix(first);
            } else if (!ok) {
                receiver.onFix(null);
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public Address addressOf(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
