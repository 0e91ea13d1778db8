/*
 * Lists nearby Wi-Fi networks in a RecyclerView. On creation it registers for scan broadcasts,
 * which are forwarded through ScanResultsDispatcher back to onScanResults, and it listens for
 * connectivity, location and location-permission changes. Every event posts refresh, which
 * rebuilds the shared item list in place. release must be called to unregister everything; after
 * that, refresh does nothing.
 */
package vip.qufenqian.crayfish.view.netflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import vip.qufenqian.crayfish.entities.common.NoDataModel;
import vip.qufenqian.crayfish.entities.netflow.WifiInfoModel;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.network.callback.NetworkCallback;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.LocationUtil;
import vip.qufenqian.crayfish.util.NetworkUtil;
import vip.qufenqian.crayfish.wifi.adapter.FreeWifiActivityAdapter;
import vip.qufenqian.crayfish.wifi.scan.ScanResultsDispatcher;
import vip.qufenqian.crayfish.wifi.scan.ScanResultsListener;
import vip.qufenqian.netflowlibrary.R;

/**
 * The Wi-Fi networks around, from the system's scan (the connected one marked), or the row that
 * says why there are none: no location permission, location off, Wi-Fi off, nothing found. It
 * follows scans, connection and location changes until {@link #release}.
 */
public class NetflowRealWifiView extends RecyclerView implements ScanResultsListener, NetworkCallback,
        LocationMonitor.MonitorListener, LocationMonitor.LocationPermissionListener {
    /**
     * Item types for the status rows; the adapter tells rows apart by getItemType.
     */
    static final int TYPE_NO_PERMISSION = 1;
    static final int TYPE_LOCATION_OFF = 2;
    static final int TYPE_WIFI_OFF = 3;
    /**
     * The adapter holds this same list, so it is changed in place and then reported with
     * notifyDataSetChanged.
     */
    private final List<MultiItemEntity> items = new ArrayList<>();
    private final FreeWifiActivityAdapter adapter;
    /**
     * Does not refresh directly. It fans the broadcast out to all ScanResultsDispatcher listeners,
     * this view among them.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScanResultsDispatcher.getInstance().notifyListeners();
        }
    };
    /**
     * Set by release so that refreshes still queued afterwards do nothing.
     */
    private boolean released;

    public NetflowRealWifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new FreeWifiActivityAdapter(items, R.layout.netflow_layout_fake_wifi_item);
        setAdapter(adapter);
        // Registered on the application context, which outlives this view, so release must
        // unregister it.
        context.getApplicationContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ScanResultsDispatcher.getInstance().addListener(this);
        ConnectivityMonitor.getInstance().addListener(this);
        LocationMonitor.getInstance().addMonitorListener(this);
        LocationMonitor.getInstance().addLocationPermissionListener(this);
        WifiManager wifi = wifiManager();
        // A scan is started only when Wi-Fi is on; the results arrive later through the broadcast.
        if (wifi != null && wifi.isWifiEnabled()) {
            wifi.startScan();
        }
        // Fills the list once at once, from the scan results the system already has.
        refresh();
    }

    private WifiManager wifiManager() {
        return (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Lists the networks again, or the row that says why there are none. */
    public void refresh() {
        if (released) {
            return;
        }
        items.clear();
        Context context = getContext();
        WifiManager wifi = wifiManager();
        // The checks run in a fixed order: permission, then location, then Wi-Fi. Only the first
        // failing one is shown, so with no permission and Wi-Fi off the row says "no permission".
        if (!PermissionManager.hasLocationPermission(context)) {
            items.add(status(TYPE_NO_PERMISSION));
        } else if (!LocationUtil.isLocationEnabled(context)) {
            items.add(status(TYPE_LOCATION_OFF));
        } else if (wifi == null || !wifi.isWifiEnabled()) {
            items.add(status(TYPE_WIFI_OFF));
        } else {
            // The connected name comes with its quotes stripped, so it can match the unquoted
            // SSIDs in the scan results.
            String connected = NetworkUtil.isWifiConnected(context) ? NetworkUtil.getSsid(context) : "";
            // The connected network goes first, and a name seen from several access points appears
            // once. For example, connected "Home" with a scan of "Office" and "Home" gives the
            // rows Home (marked connected) and Office.
            Set<String> names = new LinkedHashSet<>();
            if (!TextUtils.isEmpty(connected)) {
                names.add(connected);
            }
            for (ScanResult result : wifi.getScanResults()) {
                // Hidden networks, which have an empty SSID, are left out.
                if (!TextUtils.isEmpty(result.SSID)) {
                    names.add(result.SSID);
                }
            }
            for (String name : names) {
                items.add(new WifiInfoModel(name, name.equals(connected)));
            }
            if (items.isEmpty()) {
                // Only an empty scan with no connection reaches here.
                items.add(new NoDataModel());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static MultiItemEntity status(int type) {
        // A lambda implementing getItemType; its only data is the status type.
        return () -> type;
    }

    @Override
    public void onScanResults() {
        // Listener callbacks may come from other threads, so the refresh is posted to the view's
        // UI thread.
        post(this::refresh);
    }

    @Override
    public void onNetworkCallback(byte state, String response) {
        post(this::refresh);
    }

    @Override
    public void onMonitorChanged(boolean on, byte networkType, String ssid) {
        post(this::refresh);
    }

    @Override
    public void onLocationPermissionChange(boolean granted, byte networkType, String ssid) {
        post(this::refresh);
    }

    /** Stops following the scans and changes. */
    public void release() {
        // Set first, so that refreshes already posted do nothing even while the listeners are
        // being removed.
        released = true;
        ScanResultsDispatcher.getInstance().removeListener(this);
        ConnectivityMonitor.getInstance().removeListener(this);
        LocationMonitor.getInstance().removeMonitorListener(this);
        LocationMonitor.getInstance().removeLocationPermissionListener(this);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example on a second call to release, and that exception is ignored
            // here.
            getContext().getApplicationContext().unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
