/*
 * Runs one Baidu fix and one AMap fix side by side and publishes both results together once each
 * provider has answered. The constructor configures both clients and attaches their listeners.
 * startLocation empties the shared list and starts both clients. Each listener turns its SDK's
 * result into a LocationInfo and hands it to onLocated, which posts a LocationResult to the
 * default EventBus when the second entry arrives. A failed fix is still added, with accuracy -1,
 * so the post happens whether or not a provider succeeds.
 */
package location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.jsbridge.result.LocationResult;

/**
 * H5 getLocation 的一次定位: 百度和高德各定位一次, 两个结果都到后以 LocationResult 发到 EventBus,
 * 由 LocationResult 取精度较高的一个(定位失败的一方精度为 -1)
 */
public class DualLocationClient {

    /**
     * Collects the entries of the current round, one per provider; the size reaching 2 is what
     * triggers the post.
     */
    private final ArrayList<LocationInfo> locations = new ArrayList<>(2);
    private LocationClient baiduClient;
    private AMapLocationClient amapClient;

    public DualLocationClient(Context context) {
        LocationClientOption baiduOption = new LocationClientOption();
        baiduOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 与高德相同的 GCJ-02 坐标, 两个结果才能比较
        baiduOption.setCoorType("gcj02");
        baiduOption.setIsNeedAddress(true);

        AMapLocationClientOption amapOption = new AMapLocationClientOption();
        amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        amapOption.setNeedAddress(true);
        // AMap stops by itself after one fix, while the Baidu listener below stops its client
        // explicitly.
        amapOption.setOnceLocation(true);
        try {
            // Privacy consent for each SDK is recorded before that SDK's client is constructed.
            LocationClient.setAgreePrivacy(true);
            baiduClient = new LocationClient(context);
            baiduClient.setLocOption(baiduOption);
            baiduClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation loc) {
                    // Stopping on the first callback keeps the Baidu client from adding more than
                    // one entry to the round.
                    baiduClient.stop();
                    // Only the GPS and network fix types count as success; any other type, such as
                    // an error type, gives accuracy -1, the marker LocationResult treats as a
                    // failed fix.
                    boolean located = loc.getLocType() == BDLocation.TypeGpsLocation
                            || loc.getLocType() == BDLocation.TypeNetWorkLocation;
                    onLocated(new LocationInfo(loc.getLatitude(), loc.getLongitude(), located ? loc.getRadius() : -1,
                            loc.getAddrStr(), loc.getCountry(), loc.getProvince(), loc.getCity(), loc.getDistrict(),
                            loc.getStreet()));
                }
            });

            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            amapClient = new AMapLocationClient(context);
            amapClient.setLocationOption(amapOption);
            amapClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation loc) {
                    // An error code of 0 means success; otherwise accuracy becomes -1 while the
                    // coordinates are passed through as the SDK reports them.
                    onLocated(new LocationInfo(loc.getLatitude(), loc.getLongitude(), loc.getErrorCode() == 0 ? loc.getAccuracy() : -1,
                            loc.getAddress(), loc.getCountry(), loc.getProvince(), loc.getCity(), loc.getDistrict(),
                            loc.getStreet()));
                }
            });
        } catch (Exception e) {
            // 已同意隐私政策, 客户端总能创建
        }
    }

    public void startLocation() {
        // Clearing first lets the client be reused: without it a second round's adds would take
        // the size to 3 and 4, never equal to 2, and nothing would be posted.
        locations.clear();
        baiduClient.start();
        amapClient.startLocation();
    }

    private void onLocated(LocationInfo info) {
        locations.add(info);
        if (locations.size() == 2) {
            // Posts a copy, so a later startLocation clearing the shared list does not empty the
            // list the subscriber holds.
            EventBus.getDefault().post(new LocationResult(new ArrayList<>(locations)));
        }
    }
}
