/*
 * Computes the distance between two latitude/longitude points by wrapping each pair in a LatLng
 * and passing both to Baidu's DistanceUtil.
 */
package attendance.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

// 地理计算
public class GeoUtil {

    public static double distanceBetween(double lat1, double long1, double lat2, double long2) {

        LatLng p1 = new LatLng(lat1, long1);
        LatLng p2 = new LatLng(lat2, long2);

        return DistanceUtil.getDistance(p1, p2);
    }

}
