/*
 * Robolectric tests of the two Wi-Fi screens, driven by faked device state: location providers,
 * scan results, the connected network, and granted permissions. Each test starts its screen
 * through ActivityLauncher from a plain activity, then reads the RecyclerView rows through rows().
 * A status row (no permission, location off, Wi-Fi off) is a single row with its own text, so the
 * tests compare whole row lists.
 */
package vip.qufenqian.crayfish.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.Device;
import testutil.Screens;
import testutil.Wait;
import vip.qufenqian.crayfish.util.ActivityLauncher;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity;
import vip.qufenqian.crayfish.wifi.ui.NormalWifiActivity;
import vip.qufenqian.netflowlibrary.R;

/** The Wi-Fi screens: the connection card and the real Wi-Fi list with its status rows. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {

    /**
     * Lets pending updates run, then lays out the list so its children exist. A row's text is
     * taken from the row itself if it is a TextView, otherwise from its nameTv, and otherwise from
     * its titleTv.
     */
    private static List<String> rows(RecyclerView list) {
        Wait.run(100);
        Screens.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.nameTv);
            rows.add(text == null ? ((TextView) row.findViewById(R.id.titleTv)).getText().toString() : text.getText().toString());
        }
        return rows;
    }

    /**
     * Switches both the GPS and network providers together, then broadcasts the providers change
     * so a screen listening for it checks again.
     */
    private static void location(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Test
    public void freeWifiAsksForLocationThenListsNetworksOrSaysWhyNot() {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp();
        location(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        shadowOf(wifi).setScanResults(List.of(cafe));
        Device.wifi("Home");

        // The screen is started from a throwaway activity, and Screens.next then picks up the
        // activity that was launched.
        ActivityLauncher.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), FreeWifiActivity.class);
        FreeWifiActivity screen = Screens.next(FreeWifiActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.wifiRecyclerView);
        // Before the permission is granted, the list shows only the no-permission row and the
        // screen has asked for fine location.
        assertEquals(List.of("没有权限"), rows(list));
        assertTrue(List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Robolectric does not answer permission requests itself, so the grant is set on the app
        // and the result callback is called directly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The connected network comes first, then the scan result. The status text shows the
        // connected SSID.
        assertEquals(List.of("Home", "Cafe"), rows(list));
        assertEquals("Home", ((TextView) screen.findViewById(R.id.statusTv)).getText().toString());

        // Location services off, then Wi-Fi off: the list says which.
        location(false);
        assertEquals(List.of("请打开定位"), rows(list));
        location(true);
        // Turning Wi-Fi off, clearing the active network and broadcasting the change lets the
        // screen see the disconnect. That gives the Wi-Fi-off row, the not-connected status and a
        // visible connect control.
        wifi.setWifiEnabled(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of("请打开WiFi"), rows(list));
        assertEquals("WiFi未连接", ((TextView) screen.findViewById(R.id.statusTv)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connectTv).getVisibility());
    }

    @Test
    public void normalWifiShowsTheConnectionCard() {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp();
        location(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With no scan results, the list holds only the connected network.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of());
        Device.wifi("Office");
        ActivityLauncher.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), NormalWifiActivity.class);
        NormalWifiActivity screen = Screens.next(NormalWifiActivity.class).get();
        // Gives the screen time to read the connection before its card is checked.
        Wait.run(100);
        assertEquals("Office", ((TextView) screen.findViewById(R.id.ssidTv)).getText().toString());
        assertEquals("已连接", ((TextView) screen.findViewById(R.id.statusTv)).getText().toString());
        assertEquals(List.of("Office"), rows(screen.findViewById(R.id.normalWifiListView)));
    }
}
