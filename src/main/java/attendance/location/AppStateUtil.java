/*
 * Detects simulated positions by inspecting the last cached fix of the GPS and network providers.
 */
package attendance.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 应用运行环境的判断
 */
public class AppStateUtil {

    /**
     * 是否使用了模拟位置: 最近一次定位来自模拟提供者
     */
    public static boolean isMockLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Only cached fixes are examined. With no fix cached for either provider, or on
                // any error such as a missing permission, the result is false.
                Location last = lm.getLastKnownLocation(provider);
                // A mock flag on either provider's fix is enough to return true.
                if (last != null && last.isFromMockProvider()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // 无定位权限
        }
        return false;
    }
}
