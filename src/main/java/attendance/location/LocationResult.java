/*
 * Plain holder for one location fix. Coordinates, accuracy, address and time sit behind accessors,
 * while the provider, locType, the address parts and the mock flag are public fields. The copy
 * constructor lets callers snapshot a result before changing it.
 */
package attendance.location;

/**
 * 一次定位结果 (百度或高德)
 */
public class LocationResult {
    /** 定位来源 */
    public static final String PROVIDER_BAIDU = "baidu";
    public static final String PROVIDER_AMAP = "amap";
    /** 定位方式 */
    public static final String TYPE_GPS = "gps";
    public static final String TYPE_NETWORK = "network";

    private double latitude;
    private double longitude;
    /** 精度 (米), 0 为未知 */
    private float accuracy;
    private String address;
    /** yyyy-MM-dd HH:mm:ss */
    private String time;

    public String locType;
    public String provider;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String street;
    /** 是否模拟位置 */
    public boolean mock;

    /**
     * Leaves the coordinates and accuracy at 0, the strings null and mock false until they are
     * filled in.
     */
    public LocationResult() {
    }

    /**
     * Copies all thirteen fields one by one. A field added later must be added here too, or copies
     * will silently drop it.
     */
    public LocationResult(LocationResult other) {
        latitude = other.latitude;
        longitude = other.longitude;
        accuracy = other.accuracy;
        address = other.address;
        time = other.time;
        locType = other.locType;
        provider = other.provider;
        province = other.province;
        city = other.city;
        cityCode = other.cityCode;
        district = other.district;
        street = other.street;
        mock = other.mock;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
