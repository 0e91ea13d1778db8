/*
 * Shapes the Robolectric system services into a plausible phone: bindable services, a connected
 * Wi-Fi, and set memory figures.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/** The facts of a phone that Robolectric leaves empty. */
public final class Device {
    private Device() {
    }

    /**
     * Makes the services bindable as the system would: each is created and its binder handed to
     * whoever binds it.
     */
    public static void serve(Class<? extends android.app.Service>... services) {
        for (Class<? extends android.app.Service> type : services) {
            // One instance per class is created, and its single binder is handed to every client
            // that binds.
            android.app.Service service = org.robolectric.Robolectric.buildService(type).create().get();
            android.content.ComponentName name = new android.content.ComponentName(RuntimeEnvironment.getApplication(), type);
            android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), type);
            // Binding with an intent for this class now returns the given binder.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name,
                    service.onBind(intent));
        }
    }

    /** The phone is on the named Wi-Fi. */
    public static void wifi(String ssid) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network with subtype 0, so NetworkUtil.getNetworkType returns
        // TYPE_WIFI.
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        // The SSID is set on the WifiManager's connection info, which is where NetworkUtil.getSsid
        // reads it.
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Sent as sticky so a receiver registered later still gets it.
        app.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** 4 GB of memory, half of it in use. */
    public static void setUp() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 = 4294967296 bytes, which is 4 GiB. The L suffix is needed: the int expression
        // 4 << 30 overflows to 0.
        info.totalMem = 4L << 30;
        // 2 GiB available, so half the memory counts as used.
        info.availMem = 2L << 30;
        shadowOf(am).setMemoryInfo(info);
    }
}
