/*
 * Shows a Wi-Fi status screen with speed, signal and quality panels, plus the current SSID and
 * connection state. It also opens phone-info and speed-test web pages from two tappable panels.
 * onCreateView finds the views and registers four listeners on shared singleton monitors. Their
 * callbacks move to the UI thread and end in setWifiInfo or updateSpeed, which both return early
 * once the fragment is destroyed. onDestroy unregisters the same listener instances and releases
 * the list view.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

import java.util.Random;

import vip.qfq.component.base.QfqBaseFragment2;
import vip.qfq.component.entities.common.MyWebConfig;
import vip.qfq.component.user.ApiAddress;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qfq.system.PhoneInfoHelper;
import vip.qufenqian.crayfish.callback.TrafficListener;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.network.callback.NetworkCallback;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.promo.NetSpeedMonitor;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.util.LocationUtil;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

public class NormalWifiFragment extends QfqBaseFragment2 {

    /**
     * Title text of the speed panel, rewritten on every traffic callback, so it is looked up once
     * and kept.
     */
    private TextView speedView;
    /**
     * The listener fields hold the exact lambda instances registered in onCreateView, because
     * onDestroy must pass those same objects to the monitors' remove methods.
     */
    private TrafficListener trafficListener;
    private LocationMonitor.MonitorListener locationListener;
    private NetworkCallback networkSpeedListener;
    private LocationMonitor.LocationPermissionListener gpsListener;
    private NetflowRealWifiView netflowWifiView;

    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads from it.
     */
    public static NormalWifiFragment newInstance() {
        Bundle args = new Bundle();
        NormalWifiFragment fragment = new NormalWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wifi_fragment_normal_wifi;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        netflowWifiView = findViewById(R.id.normalWifiListView);
        // The panels share one layout with titleTv and descTv children, so each lookup goes
        // through its panel first.
        speedView = findViewById(R.id.speedPnl).findViewById(R.id.titleTv);

        int randomSignalStrength = 95 + (new Random().nextInt(6));
        ((TextView) findViewById(R.id.signalPnl).findViewById(R.id.titleTv)).setText(randomSignalStrength + "%");

        ((TextView) findViewById(R.id.signalPnl).findViewById(R.id.descTv)).setText("信号强度");

        ((TextView) findViewById(R.id.speedPnl).findViewById(R.id.descTv)).setText("当前网速");

        ((TextView) findViewById(R.id.qualityPnl).findViewById(R.id.titleTv)).setText("良好");
        ((TextView) findViewById(R.id.qualityPnl).findViewById(R.id.descTv)).setText("wifi质量");

        // Both tappable panels open in-app web pages whose address is
        // ApiAddress.getQfqWeb3Domain() plus a fixed path.
        ViewClicks.throttleClick(findViewById(R.id.networkDetailPnl), data -> {
            openPhoneInfoPage(data);
        });

        ViewClicks.throttleClick(findViewById(R.id.wifiSpeedPnl), data -> {
            openSpeedTestPage(data);
        });

        trafficListener = (nowBytes, lastBytes) -> this.updateSpeed(nowBytes, lastBytes);
        // Registration comes after the field is assigned; that non-null field is what lets
        // onDestroy remove the listener.
        NetSpeedMonitor.getInstance().addListener(this.trafficListener);

        this.networkSpeedListener = (byte networkType, String routerName) -> {
            postWifiStatus(networkType, routerName);
        };
        this.locationListener = (boolean hasPermission, byte networkType, String routerName) -> postLocationWifiStatus(hasPermission, networkType, routerName);
        this.gpsListener = (boolean hasPermission, byte networkType, String routerName) -> postGpsWifiStatus(hasPermission, networkType, routerName);

        // Callbacks from the location and connectivity monitors all end in setWifiInfo, so
        // whichever fires last decides the SSID and status text.
        LocationMonitor.getInstance().addLocationPermissionListener(this.gpsListener);
        LocationMonitor.getInstance().addMonitorListener(this.locationListener);

        ConnectivityMonitor.getInstance().addListener(networkSpeedListener);
    }

    private void openPhoneInfoPage(Object data) {
        // Serializes the device info from PhoneInfoHelper to JSON and passes it to BrowserLauncher
        // under the phoneinfo key, then opens the phoneinfo web page.
        BrowserLauncher.openPage(this.getActivity(), "phoneinfo", QfqStringUtil.toJson(PhoneInfoHelper.getInstance().getPhoneInfo(getContext())));
        QfqWebUtil.toQfqWeb(this.getActivity(), new MyWebConfig().setUrl(ApiAddress.getQfqWeb3Domain() + "phoneinfo"));
    }

    private void openSpeedTestPage(Object data) {
        QfqWebUtil.toQfqWeb(this.getActivity(), new MyWebConfig().setUrl(ApiAddress.getQfqWeb3Domain() + "speedtest2"));
    }

    /**
     * Shows the byte difference between two readings as a rate. For example, with nowBytes
     * 1,500,000 and lastBytes 1,000,000 it shows formatSpeed(500000) followed by /s. A lastBytes
     * of 0 means there is no earlier reading, so it shows --.
     */
    private void updateSpeed(long nowBytes, long lastBytes) {
        if (this.isFragmentDestory()) {
            return;
        }

        if (speedView != null) {
            speedView.setText(lastBytes == 0 ? "--" : (AppInfoUtils.formatSpeed(nowBytes - lastBytes) + "/s"));
        }
    }

    private void applyWifiStatus(byte networkType, String routerName) {
        // The status reads as connected only when networkType equals 4; every other value shows
        // the not-connected text.
        this.setWifiInfo(4 == networkType, routerName);
    }

    private void postWifiStatus(byte networkType, String routerName) {
        // Monitor callbacks are posted to the UI thread because the handlers write to views.
        getActivity().runOnUiThread(() -> this.applyWifiStatus(networkType, routerName));
    }

    private void postLocationWifiStatus(boolean hasPermission, byte networkType, String routerName) {
        getActivity().runOnUiThread(() -> {
            this.updateWifiStatus(networkType, routerName);
        });
    }

    private void updateWifiStatus(byte networkType, String routerName) {
        this.setWifiInfo(4 == networkType, routerName);
    }

    private void postGpsWifiStatus(boolean hasPermission, byte networkType, String routerName) {
        getActivity().runOnUiThread(() -> {
            this.handleLocationStatus(networkType, routerName, hasPermission);
        });
    }

    /**
     * Refreshes the Wi-Fi text, then may show a toast. If permission is granted but location
     * services are off, it asks the user to turn on GPS. Without permission, it asks for location
     * authorization. With both in place, it shows nothing.
     */
    private void handleLocationStatus(byte networkType, String routerName, boolean hasPermission) {
        if (this.isFragmentDestory()) {
            return;
        }
        this.setWifiInfo(4 == networkType, routerName);

        if (hasPermission) {
            if (!LocationUtil.isLocationEnabled(this.getActivity())) {
                ToastUtil2.showToast(this.getActivity(), "请打开GPS");
            }
        } else {
            ToastUtil2.showToast(this.getActivity(), "请打开位置授权权限");
        }
    }

    /**
     * This is the one place that writes the SSID and status text; an empty or null ssid shows --.
     */
    private void setWifiInfo(boolean isConnected, String ssid) {
        if (this.isFragmentDestory()) {
            return;
        }
        setTextView(R.id.ssidTv, TextUtils.isEmpty(ssid) ? "--" : ssid);
        setTextView(R.id.statusTv, isConnected ? "已连接" : "WiFi未连接");
    }

    @Override
    protected void onFragmentVisible(boolean isVisible) {
        super.onFragmentVisible(isVisible);

        // Each time the fragment becomes visible, the current location-permission result is passed
        // to the shared LocationMonitor.
        if (isVisible && !this.isFragmentDestory()) {
            LocationMonitor.getInstance().setLocationPermissionGranted(PermissionManager.hasLocationPermission(this.getApplicationContext()));
        }
    }

    @Override
    public void onDestroy() {
        // Each listener is removed from its singleton so the monitor stops holding and calling
        // into this fragment. The null checks cover a fragment destroyed before onCreateView
        // assigned the listeners.
        if (this.trafficListener != null) {
            NetSpeedMonitor.getInstance().removeListener(this.trafficListener);
        }

        if (this.locationListener != null) {
            LocationMonitor.getInstance().removeMonitorListener(this.locationListener);
        }

        if (this.networkSpeedListener != null) {
            ConnectivityMonitor.getInstance().removeListener(this.networkSpeedListener);
        }

        if (this.gpsListener != null) {
            LocationMonitor.getInstance().removeLocationPermissionListener(this.gpsListener);
        }

        if (this.netflowWifiView != null) {
            // Releases the list view before the base class runs its own teardown.
            this.netflowWifiView.release();
        }

        super.onDestroy();
    }
}
