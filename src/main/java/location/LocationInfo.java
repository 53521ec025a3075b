/*
 * Immutable value for one provider's fix, built by DualLocationClient from either SDK's result;
 * the address fields are normalized so that the getters never return null.
 */
package location;

/**
 * 一次定位的结果; 定位失败时 accuracy 为 -1
 */
public class LocationInfo {
    private final double latitude;
    private final double longitude;
    /**
     * The two providers' entries are compared on this value, so DualLocationClient fills it from
     * Baidu's radius and from AMap's accuracy.
     */
    private final float accuracy;
    private final String address;
    private final String country;
    private final String province;
    private final String city;
    private final String district;
    private final String street;

    public LocationInfo(double latitude, double longitude, float accuracy, String address, String country,
                        String province, String city, String district, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        // Null address parts from either SDK become empty strings, so callers can concatenate
        // these fields or test their length without null checks.
        this.address = address == null ? "" : address;
        this.country = country == null ? "" : country;
        this.province = province == null ? "" : province;
        this.city = city == null ? "" : city;
        this.district = district == null ? "" : district;
        this.street = street == null ? "" : street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
