/*
 * Reads network byte counts from the platform: a device-wide total from TrafficStats, and per-app
 * totals for mobile or Wi-Fi over a time range from NetworkStatsManager. The per-app methods check
 * the phone-state permission and need API 23 (M) or later. They walk every summary bucket and sum
 * transmitted plus received bytes into a map keyed by "u" followed by the uid. Each returns an
 * empty map when the permission is missing, the API level is lower, no stats come back or a
 * RemoteException is thrown.
 */
package vip.qufenqian.crayfish.util.network;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStats.Bucket;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import vip.qufenqian.crayfish.permission.PermissionManager;

public class TrafficStatsHelper {

    /**
     * Received plus transmitted bytes across all interfaces since boot; the platform returns
     * UNSUPPORTED (-1) for each count it cannot provide, which makes the sum -2.
     */
    public static long getTotalTraffic() {
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }

    /**
     * @param context            context
     * @param manager            从这个networkstatsmanager中获取流量信息
     * @param time               开始时间
     * @param time1              结束时间
     */
    public static Map<String, Long> getMobileUidTraffic(Context context, NetworkStatsManager manager,
                                                        long time, long time1) {
        Map<String, Long> uidMobileMap = new HashMap<String, Long>();
        // time and time1 are the start and end of the queried window in epoch milliseconds, as
        // querySummary expects.
        if (PermissionManager.hasPhoneStatePermission(context)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //获取NetworkStats对象，通过querySummary() NetworkStatsManager类中的重载方法querySummary().
                    NetworkStats networkStats = manager.querySummary(ConnectivityManager.TYPE_MOBILE,
                            null, time, time1);
                    if (networkStats != null) {
                        //遍历 NetworkStats 对象序列化成 Bucket 并获得所需的 Uid-流量对应关系。
                        while (networkStats.hasNextBucket()) {
                            Bucket bucket = new Bucket();
                            networkStats.getNextBucket(bucket);
                            // Several buckets can share a uid, so their values add up: uid 10123
                            // with buckets of 100+50 and 20+30 bytes ends as "u10123" mapped to
                            // 200.
                            String key = "u" + bucket.getUid();
                            if (uidMobileMap.containsKey(key)) {
                                long v = uidMobileMap.get(key);
                                v += bucket.getTxBytes() + bucket.getRxBytes();
                                uidMobileMap.put(key, v);
                            } else {
                                uidMobileMap.put(key, bucket.getTxBytes() + bucket.getRxBytes());
                            }
                        }
                        networkStats.close();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(">>>>>", e.getMessage());
            }
        }
        return uidMobileMap;
    }

    public static Map<String, Long> getWifiUidTraffic(Context context, NetworkStatsManager manager
            , long time, long time1) {
        Map<String, Long> uidWifiMap = new HashMap<String, Long>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionManager.hasPhoneStatePermission(context)) {
                    // Same aggregation as the mobile method, with Wi-Fi as the network type and an
                    // empty subscriber id.
                    NetworkStats networkStats = manager.querySummary(ConnectivityManager.TYPE_WIFI, "",
                            time, time1);
                    if (networkStats != null) {
                        while (networkStats.hasNextBucket()) {
                            Bucket bucket = new Bucket();
                            networkStats.getNextBucket(bucket);
                            String key = "u" + bucket.getUid();
                            if (uidWifiMap.containsKey(key)) {
                                long v = uidWifiMap.get(key);
                                v += bucket.getTxBytes() + bucket.getRxBytes();
                                uidWifiMap.put(key, v);
                            } else {
                                uidWifiMap.put(key, bucket.getTxBytes() + bucket.getRxBytes());
                            }
                        }
                        networkStats.close();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return uidWifiMap;
    }
}
