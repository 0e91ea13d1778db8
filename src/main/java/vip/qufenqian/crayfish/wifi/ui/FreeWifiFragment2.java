/*
 * A reduced free WiFi page: the same status panel and real WiFi list, but with no ad, fake list or
 * tool row. initViews inflates the layout and wires the two status buttons. It then registers
 * three callbacks with LocationMonitor and ConnectivityMonitor; each callback drops its update
 * when the activity is gone and otherwise redraws on the UI thread. onDestroy unregisters those
 * same instances and releases the list view.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import vip.qfq.component.util.QfqDensityUtil;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.launcher.AcceleratorLauncher;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.network.callback.NetworkCallback;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.LocationUtil;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

@SensorsDataFragmentTitle(title = "FreeWifiFragment")
public class FreeWifiFragment2 extends BaseFragment {

    /**
     * The callbacks are stored so that onDestroy can remove the identical instances it registered.
     */
    private NetflowRealWifiView realWifiView;
    private NetworkCallback networkStateListener;
    private LocationMonitor.MonitorListener wifiStateListener;
    private LocationMonitor.LocationPermissionListener gpsConnectListener;

    /**
     * Returns a new fragment carrying an empty arguments Bundle.
     */
    public static FreeWifiFragment2 newInstance() {
        Bundle args = new Bundle();
        FreeWifiFragment2 fragment = new FreeWifiFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setContentView(R.layout.wifi_fragment_free_wifi2);

        initToolbar("免费上网", null, 0);

        // Runs after setContentView because it looks up views in that layout.
        setupViews();

        realWifiView = getViewById(R.id.wifiRecyclerView);

        networkStateListener = this::postWifiState;
        wifiStateListener = this::postConnectResult;
        gpsConnectListener = this::postStatusUpdate;

        // Registration happens once the views exist, and the matching removals are in onDestroy.
        LocationMonitor.getInstance().addLocationPermissionListener(gpsConnectListener);
        LocationMonitor.getInstance().addMonitorListener(wifiStateListener);
        ConnectivityMonitor.getInstance().addListener(networkStateListener);
    }

    /**
     * Callbacks may come from other threads. This method posts updateWifiState to the UI thread
     * only while the activity is neither finishing nor destroyed.
     */
    private void postWifiState(byte wifiConnectState, String ssid) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!getActivity().isDestroyed()) {
                getActivity().runOnUiThread(() -> updateWifiState(wifiConnectState, ssid));
            }
        }
    }

    /**
     * Only state 4 counts as connected. A connected "<unknown ssid>" hides the status line. A
     * disconnected state shows the error icon, the "WiFi未连接" text and the connect button instead
     * of the boost button.
     */
    private void updateWifiState(byte wifiConnectState, String ssid) {
        // 状态4表示WiFi已连接
        boolean connected = 4 == wifiConnectState;

        ImageView wifiStateIv = getViewById(R.id.wifiStateIv);
        TextView statusTv = getViewById(R.id.statusTv);
        TextView descTv = getViewById(R.id.descTv);
        View enhancedSignalTv = getViewById(R.id.enhancedSignalTv);
        View connectTv = getViewById(R.id.connectTv);

        wifiStateIv.setImageResource(connected ? R.drawable.wifi_icon_conn_success : R.drawable.wifi_icon_conn_error);

        statusTv.setText(connected ? ssid : "WiFi未连接");
        statusTv.setVisibility(connected && "<unknown ssid>".equalsIgnoreCase(ssid) ? View.GONE : View.VISIBLE);
        descTv.setText(connected ? "WiFi连接成功，安全保护中" : "连接WiFi获得更多服务");

        enhancedSignalTv.setVisibility(connected ? View.VISIBLE : View.GONE);
        connectTv.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    /**
     * Refreshes only the status text under the same activity guard, leaving the icon and the
     * buttons untouched.
     */
    private void postConnectResult(boolean permissionEnabled, byte wifiConnectState, String ssid) {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            getActivity().runOnUiThread(() -> updateStatusText(wifiConnectState, ssid));
        }
    }

    private void updateStatusText(byte wifiConnectState, String ssid) {
        TextView statusTv = getViewById(R.id.statusTv);
        statusTv.setText(wifiConnectState == 4 ? ssid : "WiFi未连接");
    }

    /**
     * Adds an isAdded check on top of the activity guard before posting showConnectResult.
     */
    private void postStatusUpdate(boolean permissionGranted, byte wifiConnectState, String ssid) {
        if (getActivity() != null && !getActivity().isFinishing()
                && !getActivity().isDestroyed() && isAdded()) {
            getActivity().runOnUiThread(() -> showConnectResult(wifiConnectState, ssid, permissionGranted));
        }
    }

    /**
     * The toast depends on the state. Without permission it asks for location authorization. With
     * permission and location services off, it asks for GPS. With permission and location services
     * on, it shows no toast.
     */
    private void showConnectResult(byte wifiConnectState, String ssid, boolean permissionGranted) {

        TextView statusTv = getViewById(R.id.statusTv);
        statusTv.setText(wifiConnectState == 4 ? ssid : "WiFi未连接");

        if (permissionGranted) {
            if (!LocationUtil.isLocationEnabled(getActivity())) {
                ToastUtil2.showToast(getActivity(), "请打开GPS");
            }
        } else {
            ToastUtil2.showToast(getActivity(), "请打开位置授权权限");
        }
    }

    /**
     * Binds throttled clicks to the boost and connect buttons. It gives the status panel a white
     * background with only its top two corners rounded, using dip2px of 8.
     */
    private void setupViews() {
        ViewClicks.throttleClick(getViewById(R.id.enhancedSignalTv), this::onEnhancedSignalClick);
        ViewClicks.throttleClick(getViewById(R.id.connectTv), this::onConnectClick);

        float round = QfqDensityUtil.dip2px(getActivity(), 8);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#ffffffff"));
        background.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});
        getViewById(R.id.netflowStatePnl).setBackground(background);
    }


    /**
     * Opens the signal booster screen; onConnectClick opens the app settings page instead.
     */
    private void onEnhancedSignalClick(Object view) {
        AcceleratorLauncher.launchSignalBooster(getActivity());
    }

    private void onConnectClick(Object view) {
        AppSettingsNavigator.openAppSettings(getActivity());
    }


    /**
     * The null checks cover a fragment destroyed before initViews ran. The cleanup runs before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (wifiStateListener != null) {
            LocationMonitor.getInstance().removeMonitorListener(wifiStateListener);
        }
        if (networkStateListener != null) {
            ConnectivityMonitor.getInstance().removeListener(networkStateListener);
        }
        if (gpsConnectListener != null) {
            LocationMonitor.getInstance().removeLocationPermissionListener(gpsConnectListener);
        }
        if (realWifiView != null) {
            realWifiView.release();
        }
        super.onDestroy();
    }

    /**
     * Each time the page becomes visible, the current location permission is pushed to
     * LocationMonitor, so a change made in settings is picked up.
     */
    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        if (isVisibleToUser) {
            boolean locationPermissionGranted = PermissionManager.hasLocationPermission(getAppContext());
            LocationMonitor.getInstance().setLocationPermissionGranted(locationPermissionGranted);
        }
    }

}
