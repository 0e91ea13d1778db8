/*
 * Builds the free WiFi page: a status panel that switches between connected and disconnected
 * looks, a row of tool shortcuts, a feed ad and two WiFi list views. initViews registers three
 * callbacks with LocationMonitor and ConnectivityMonitor. Each callback checks that the host
 * activity is still alive, then switches to the UI thread before it touches views. onDestroy
 * removes the same callback instances and releases both list views. onVisibleChanged pushes the
 * current location permission into LocationMonitor whenever the page becomes visible.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.launcher.AcceleratorLauncher;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.network.callback.NetworkCallback;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.LocationUtil;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.view.netflow.NetflowFakeWifiView;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

@SensorsDataFragmentTitle(title = "FreeWifiFragment")
public class FreeWifiFragment extends BaseFragment {

    /**
     * The listener fields hold the exact objects registered in initViews, because a fresh method
     * reference need not equal the registered one, and onDestroy has to remove these.
     */
    private NetflowRealWifiView realWifiView;
    private NetflowFakeWifiView fakeWifiView;
    private NetworkCallback networkStateListener;
    private LocationMonitor.MonitorListener wifiStateListener;
    private LocationMonitor.LocationPermissionListener gpsConnectListener;

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static FreeWifiFragment newInstance() {
        Bundle args = new Bundle();
        FreeWifiFragment fragment = new FreeWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setContentView(R.layout.wifi_fragment_free_wifi);

        initToolbar("免费上网", null, 0);

        // This must follow setContentView, since setupViews looks up views in the inflated layout.
        setupViews();
        //免费wifi页面信息流广告
        AdShower.showFeedAd((AppCompatActivity) getActivity(), "wificonnet_feed",
                getViewById(R.id.adContainerFl));

        fakeWifiView = getViewById(R.id.fakeWifiRecyclerView);
        // The fake list gets a fixed title and the value 3. The real list is only looked up here
        // and released later.
        fakeWifiView.setData("附近免费WiFi", 3);
        realWifiView = getViewById(R.id.wifiRecyclerView);

        networkStateListener = this::postWifiState;
        wifiStateListener = this::postConnectResult;
        gpsConnectListener = this::postStatusUpdate;

        // Registration happens after all views are looked up, so a callback that fires at once
        // still finds statusTv and the other views.
        LocationMonitor.getInstance().addLocationPermissionListener(gpsConnectListener);
        LocationMonitor.getInstance().addMonitorListener(wifiStateListener);
        ConnectivityMonitor.getInstance().addListener(networkStateListener);
    }

    /**
     * Drops the update when the activity is missing, finishing or destroyed. Otherwise it runs
     * updateWifiState on the UI thread, immediately if the call is already on that thread.
     */
    private void postWifiState(byte wifiConnectState, String ssid) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!getActivity().isDestroyed()) {
                getActivity().runOnUiThread(() -> updateWifiState(wifiConnectState, ssid));
            }
        }
    }

    /**
     * State 4 means connected. For example, state 4 with ssid "<unknown ssid>" shows the success
     * icon, hides the status text and the connect button, and shows the boost button. Any other
     * state shows the error icon, "WiFi未连接" and the connect button.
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
     * Uses the same liveness guard as postWifiState but refreshes only the status text. The icon,
     * the description and the button visibility stay as they were.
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
     * Also requires the fragment to be attached, because showConnectResult raises toasts through
     * the activity.
     */
    private void postStatusUpdate(boolean permissionGranted, byte wifiConnectState, String ssid) {
        if (getActivity() != null && !getActivity().isFinishing()
                && !getActivity().isDestroyed() && isAdded()) {
            getActivity().runOnUiThread(() -> showConnectResult(wifiConnectState, ssid, permissionGranted));
        }
    }

    /**
     * Sets the status text, then picks a toast. If permission is granted and location services are
     * off, it asks the user to turn on GPS. If permission is granted and they are on, it shows
     * nothing. If there is no permission, it asks for location authorization.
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
     * The click handlers are wired through ViewClicks.throttleClick in setupViews. Each one opens
     * a screen through AcceleratorLauncher or opens the app settings page.
     */
    private void onEnhancedSignalClick(Object view) {
        AcceleratorLauncher.launchSignalBooster(getActivity());
    }

    private void onConnectClick(Object view) {
        AppSettingsNavigator.openAppSettings(getActivity());
    }

    private void onSpeedClick(Object view) {
        AcceleratorLauncher.launchSpeedTest(getActivity());
    }

    private void onAccelerateClick(Object view) {
        AcceleratorLauncher.launchAccelerator((Context) getActivity());
    }

    private void onCleanClick(Object view) {
        AcceleratorLauncher.launchCleaner(getActivity());
    }

    /**
     * Loads an interaction ad for this position before opening the free traffic screen.
     */
    private void onFreeClick(Object view) {
        //免费流量触发入口
        String adPositionId = "freenet_interaction";
        QfqAdLoaderUtil.loadInteractionAd(getActivity(), 2, adPositionId, false);
        AcceleratorLauncher.launchFreeTraffic(getActivity());
    }

    /**
     * The status panel gets a white background with its top corners rounded, and the tool row gets
     * a white background with its bottom corners rounded, so the two stack as one card. Corner
     * radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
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

        TextView speedView = createToolItem("网络测速", R.drawable.wifi_icon_speed_measurement);
        TextView accelerateView = createToolItem("手机加速", R.drawable.wifi_icon_phone_acceleration);
        TextView cleanView = createToolItem("清理垃圾", R.drawable.wifi_icon_garbage_clean);

        ViewClicks.throttleClick(speedView, this::onSpeedClick);
        ViewClicks.throttleClick(accelerateView, this::onAccelerateClick);
        ViewClicks.throttleClick(cleanView, this::onCleanClick);

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#ffffffff"));
        background.setCornerRadii(new float[]{0, 0, 0, 0, round, round, round, round});
        // Zero width with weight 1 splits the row equally: three items take a third each, and four
        // take a quarter each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        LinearLayout toolPnl = getViewById(R.id.netflowToolPnl);
        toolPnl.setBackground(background);
        toolPnl.addView(speedView, layoutParams);
        toolPnl.addView(accelerateView, layoutParams);
        toolPnl.addView(cleanView, layoutParams);

        // The free traffic item is added last, and only when AdSwitch enables it.
        if (AdSwitch.getInstance().isFreeTrafficEnabled()) {
            TextView freeView = createToolItem("免费流量", R.drawable.wifi_icon_free);
            ViewClicks.throttleClick(freeView, this::onFreeClick);
            toolPnl.addView(freeView, layoutParams);
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set to
     * its minimum size. The icon sits above the 12sp centered title.
     */
    private TextView createToolItem(String title, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        TextView textView = new TextView(getAppContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextColor(Color.parseColor("#575757"));
        textView.setCompoundDrawables(null, drawable, null, null);
        return textView;
    }

    /**
     * Each removal is null-checked for the case where initViews never ran. super.onDestroy is
     * called after the cleanup.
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
        if (fakeWifiView != null) {
            fakeWifiView.release();
        }
        if (realWifiView != null) {
            realWifiView.release();
        }
        super.onDestroy();
    }

    /**
     * Rechecks the permission every time the page is shown, for example after returning from the
     * app settings opened by the connect button, and feeds the result to LocationMonitor.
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
