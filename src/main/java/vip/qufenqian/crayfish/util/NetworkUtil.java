/*
 * Classifies the active connection into a small byte code, reads the connected Wi-Fi name, and
 * keeps the last classified type and name in static fields. refreshNetwork reads the connection
 * through getNetworkType and stores the result through applyNetworkType, which also fetches the
 * SSID only when the type is Wi-Fi. The stored fields are plain statics with no synchronization,
 * and they stay at TYPE_NONE and "" until something calls applyNetworkType or refreshNetwork.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The phone's network: its type (4 Wi-Fi, 1 2G, 2 3G, 3 4G, 5 5G, 0 other mobile, -1 none) and
 * the Wi-Fi name. The last values seen are kept in {@link #networkType} and {@link #ssid}.
 */
public class NetworkUtil {
    public static final byte TYPE_NONE = -1;
    public static final byte TYPE_WIFI = 4;
    /**
     * Written only by applyNetworkType. It may lag behind the real connection until refreshNetwork
     * runs again.
     */
    public static byte networkType = TYPE_NONE;
    /**
     * Empty unless the last stored type was Wi-Fi.
     */
    public static String ssid = "";

    public static byte getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile networks are graded by subtype, from 0 up to 5.
            return classifyNetworkSubtype(info.getSubtype());
        }
        // Other transports, such as Ethernet or Bluetooth, also come back as TYPE_NONE, so they
        // cannot be told apart from having no connection.
        return TYPE_NONE;
    }

    /** The generation of a mobile network subtype. */
    public static byte classifyNetworkSubtype(int subtype) {
        // Returns 1 for 2G, 2 for 3G, 3 for LTE and 5 for NR. Any subtype not listed, including
        // unknown ones, gives 0, which getNetworkTypeName shows as "MOBILE".
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    public static String getNetworkTypeName(Context context) {
        // The case labels match the codes that getNetworkType returns.
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "WIFI";
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            case 5:
                return "5G";
            case TYPE_NONE:
                return "NONE";
            default:
                // Reached only for code 0, a mobile subtype that classifyNetworkSubtype does not
                // know.
                return "MOBILE";
        }
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    /** The connected Wi-Fi's name without quotes ("<unknown ssid>" when the system hides it). */
    public static String getSsid(Context context) {
        // The application context is used so the WifiManager is not tied to an Activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String name = info == null ? null : info.getSSID();
        if (name == null) {
            return "";
        }
        // The system reports SSIDs wrapped in quotes, and this strips them: "\"Home\"" becomes
        // Home. The length check keeps a lone quote character as it is, because substring(1, 0) on
        // it would throw.
        return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }

    public static void applyNetworkType(Context context, byte type) {
        networkType = type;
        // The SSID is read only for Wi-Fi; any other type clears it.
        ssid = type == TYPE_WIFI ? getSsid(context) : "";
    }

    /** Reads the network again into the kept values; without a context they stay as they are. */
    public static void refreshNetwork(Context context) {
        // A null context leaves the stored values as they are.
        if (context != null) {
            applyNetworkType(context, getNetworkType(context));
        }
    }
}
