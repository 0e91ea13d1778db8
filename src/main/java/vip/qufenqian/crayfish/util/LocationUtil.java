/*
 * Reports location as on when either the GPS or the network provider is enabled, and as off when
 * no LocationManager is available.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * 是否打开了定位
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // 定位服务是否打开
        if (locationManager == null) {
            return false;
        }
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsEnable || isNetworkEnable;
    }

}
