/*
 * A web fragment for one bottom tab that connects native monitors and EventBus events to its page
 * by loading javascript: URLs. The tab name, restored from saved state or else from the arguments,
 * decides what is wired. On the netflow tab, onCreate adds listeners to the speed, connectivity
 * and location singletons, and each callback is moved to the UI thread before it calls the page.
 * On the walk tab, the step sensor is started when activity recognition is allowed. Usage data is
 * fetched through AsyncRunner, and loadTask blocks a new query while one is pending. onDestroy
 * removes the EventBus registration and the listeners that onCreate added.
 */
package vip.qufenqian.crayfish.function.qfq;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vip.qfq.component.navigation.QfqModuleConfig;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.web.QfqCommonWebFragment;
import vip.qufenqian.crayfish.callback.TrafficListener;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.webbridge.CodeMessageHolder;
import vip.qufenqian.crayfish.webbridge.NamedToggle;
import vip.qufenqian.crayfish.webbridge.StringHolder;
import vip.qufenqian.crayfish.webbridge.UsageQueryEvent;
import vip.qufenqian.crayfish.webbridge.WebAppBridge;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.network.callback.NetworkCallback;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.network.traffic.TrafficMonitor;
import vip.qufenqian.crayfish.promo.FloatingWindowController;
import vip.qufenqian.crayfish.promo.NetSpeedMonitor;
import vip.qufenqian.crayfish.promo.OverlayPermissionUtil;
import vip.qufenqian.crayfish.promo.StepSensor;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.AsyncRunner;

/**
 * 自定义的QfqWebViewFragment
 */
@SensorsDataFragmentTitle(title = "MyQfqWebViewFragment")
public class MyQfqWebViewFragment extends QfqCommonWebFragment {

    /**
     * Selects which monitors and events this instance serves. It is compared with BottomTabEnum
     * names, ignoring case in most checks, but with plain equals where onCreate starts the step
     * sensor.
     */
    private String tabName;

    /**
     * 创建Fragment
     *
     * @param moduleConfig 模块配置
     * @param tabName      底部tab名称
     * @return MyQfqWebViewFragment
     */
    public static MyQfqWebViewFragment newInstance(QfqModuleConfig moduleConfig, String tabName) {
        // Packs the module URL, the module ext as JSON and the tab name into the arguments. The
        // JSON key is left out when the serialized text is empty.
        Bundle bundle = new Bundle();
        bundle.putString("ext_webView_from_url", moduleConfig.getUrl());
        String toJson = QfqStringUtil.toJson(moduleConfig.getExt());
        if (!TextUtils.isEmpty(toJson)) {
            bundle.putString("ext_webView_pageconfig", toJson);
        }
        bundle.putString("bottomTabName", tabName);

        MyQfqWebViewFragment fragment = new MyQfqWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // 保存状态的时候
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the name here lets onCreate read it from the saved state instead of the arguments
        // after the fragment is recreated.
        if (!TextUtils.isEmpty(tabName)) {
            outState.putString("bottomTabName", tabName);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录了当前显示哪个tab
        if (savedInstanceState != null) {
            tabName = savedInstanceState.getString("bottomTabName");
        } else {
            tabName = getArguments().getString("bottomTabName");
        }
        // Only the netflow tab creates the four listeners. On other tabs they stay null, which is
        // why onDestroy checks each one before removing it.
        if (isNetflowTab()) {
            // 注册流量监听
            trafficListener = (currentDownlink, currentUplink) -> onNetflowUpdate(currentDownlink, currentUplink);
            NetSpeedMonitor.getInstance().addListener(trafficListener);
            // 注册网络变化监听
            networkCallback = (byteFlag, strCallback) -> {
                onNetworkStateChanged(byteFlag, strCallback);
            };
            // 位置开关变化
            monitorListener = (pm, statusCode, message) -> onMonitorChanged(pm, statusCode, message);
            // 位置权限
            locationPermissionListener = (gp, statusCode, message) -> onPermissionChanged(gp, statusCode, message);
            ConnectivityMonitor.getInstance().addListener(networkCallback);
            LocationMonitor.getInstance().addLocationPermissionListener(locationPermissionListener);
            LocationMonitor.getInstance().addMonitorListener(monitorListener);
        }

        // 开启计步器
        if (BottomTabEnum.qfq_web_walk.name().equals(tabName)) {
            // If isAtLeastQ is false, the sensor starts with no permission check. Otherwise it
            // starts only when activity recognition is already granted, and
            // onRequestPermissionsResult can start it later.
            if (!QfqSystemUtil.isAtLeastQ() || (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED)) {
                StepSensor.getInstance().start(getActivity());
            }
        }
        // This is paired with the unregister at the top of onDestroy. The @Subscribe methods below
        // receive events only between these two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * 推送到网页
     *
     * @param currentDownlink 当前记录
     * @param currentUplink   当前上报
     */
    private void onNetflowUpdate(long currentDownlink, long currentUplink) {
        // Updates are dropped once the fragment is detached or its activity is finishing or
        // destroyed. The script call is then posted to the UI thread, where WebView calls have to
        // run.
        if (getWebView() == null || !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        // The value sent is the downlink figure minus TrafficMonitor's total bytes, written as a
        // bare number; for example, 5000 and 1200 give getNetflowInfoByWeb(3800).
        // evaluateJavascript returns the script result as JSON, so a string result arrives wrapped
        // in quotes, which are stripped. For example, "ok" becomes ok and is posted as a
        // StringHolder. An empty result posts nothing.
        long kb = (currentDownlink - TrafficMonitor.getInstance().getTotalBytes());
        String url = String.format("javascript:getNetflowInfoByWeb(%s)", kb);
        getActivity().runOnUiThread(() -> getWebView().evaluateJavascript(url, value -> {
            // 这里格式化，取头尾的"需要剔除掉"
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
            if (!TextUtils.isEmpty(value)) {
                EventBus.getDefault().post(new StringHolder(value));
            }
        }));
    }

    /**
     * 网络状态变化
     *
     * @param byteFlag    页面需要的byte码
     * @param strCallback 页面需要的回调
     */
    private void onNetworkStateChanged(byte byteFlag, String strCallback) {
        if (getWebView() == null || !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            pushNetworkState(byteFlag, strCallback);
        });

    }

    private void pushNetworkState(byte byteFlag, String strCallback) {
        // Writes the byte in decimal and puts the callback text inside quotes; for example, 2 and
        // ok give javascript:getNetworkState(2,"ok"). The URL is loaded into the view and also
        // passed to SensorsDataAutoTrackHelper.loadUrl2.
        String url = String.format("javascript:getNetworkState(%d,\"%s\")", byteFlag, strCallback);
        getWebView().loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(getWebView(), url);

    }

    /**
     * The pm flag is not passed on. Only the status code and message reach the page, through the
     * same getNetworkState function used for network changes.
     */
    private void onMonitorChanged(boolean pm, byte statusCode, String message) {
        if (getWebView() == null || !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            pushMonitorState(statusCode, message);
        });
    }

    /**
     * 开关状态
     *
     * @param byteFlag    页面需要的byte码
     * @param strCallback 页面需要的回调
     */
    private void pushMonitorState(byte byteFlag, String strCallback) {
        String url = String.format("javascript:getNetworkState(%d,\"%s\")", byteFlag, strCallback);
        getWebView().loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(getWebView(), url);
    }

    /**
     * The gp flag is dropped here too. The permission status reaches the page through
     * getNetworkState, in the same form as the other two callbacks.
     */
    private void onPermissionChanged(boolean gp, byte statusCode, String message) {
        if (getWebView() == null || !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            pushPermissionState(statusCode, message);
        });
    }

    /**
     * 权限状态
     *
     * @param byteFlag    页面需要的byte码
     * @param strCallback 页面需要的回调
     */
    private void pushPermissionState(byte byteFlag, String strCallback) {
        String url = String.format("javascript:getNetworkState(%d,\"%s\")", byteFlag, strCallback);
        getWebView().loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(getWebView(), url);
    }

    @Override
    protected void initJsEvent() {
        // Runs the base setup first, then exposes a WebAppBridge holding this fragment to page
        // scripts under the name DRQFQ.
        super.initJsEvent();
        // 绑定桥梁
        getWebView().addJavascriptInterface(new WebAppBridge(this), "DRQFQ");
    }

    /**
     * Non-null while a usage query is pending. It blocks new UsageQueryEvents until onUsageQueried
     * clears it or onDestroy cancels it.
     */
    private AsyncLoadTask loadTask;
    private TrafficListener trafficListener;
    private NetworkCallback networkCallback;
    private LocationMonitor.MonitorListener monitorListener;
    private LocationMonitor.LocationPermissionListener locationPermissionListener;

    @Override
    public void onDestroy() {
        // Cancels any pending usage query with interruption allowed, and ignores exceptions thrown
        // while doing so.
        EventBus.getDefault().unregister(this);
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = null;
        } catch (Exception e) {
        }

        // The listeners were added to process-wide singletons and they call this fragment's
        // methods. Removing them here stops the singletons from calling into a destroyed fragment.
        if (trafficListener != null) {
            NetSpeedMonitor.getInstance().removeListener(trafficListener);
        }
        if (networkCallback != null) {
            ConnectivityMonitor.getInstance().removeListener(networkCallback);
        }
        if (monitorListener != null) {
            LocationMonitor.getInstance().removeMonitorListener(monitorListener);
        }
        if (locationPermissionListener != null) {
            LocationMonitor.getInstance().removeLocationPermissionListener(locationPermissionListener);
        }
        super.onDestroy();
    }

    private boolean isNetflowTab() {
        return BottomTabEnum.qfq_web_netflow.name().equalsIgnoreCase(tabName);
    }

    @Override
    protected void onFragmentVisible(boolean isParentVisible) {
        super.onFragmentVisible(isParentVisible);
        if (isAdded()) {
            // The floating window shows only when this is the netflow tab and the parent is
            // visible. Any other tab, or a hidden parent, hides it.
            FloatingWindowController.getInstance().setHidden(!isNetflowTab() || !isParentVisible);
        }
    }

    /**
     * 接收计步数据，推送给网页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeMessageHolder codeMessageHolder) {
        // Step data goes only to the walk tab. The message is quoted as the first argument and the
        // code is the second; for example, 1200 and 0 give javascript:setSetpCount("1200",0).
        if (!isAdded() || getWebView() == null || !BottomTabEnum.qfq_web_walk.name().equalsIgnoreCase(tabName)) {
            return;
        }
        WebView webView = getWebView();
        String js = "javascript:setSetpCount(" + "\"" + codeMessageHolder.message + "\"," + codeMessageHolder.code + ")";
        webView.loadUrl(js);
        SensorsDataAutoTrackHelper.loadUrl2(webView, js);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UsageQueryEvent event) {
        // Skipped when this is not the netflow tab, when the activity is going away, or while an
        // earlier query is still pending.
        if (!isNetflowTab() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || loadTask != null) {
            return;
        }
        // emptyTask fills the first slot with no work. queryAppUsage supplies the result string,
        // and onUsageQueried consumes it.
        loadTask = AsyncRunner.runAsync(() -> emptyTask(), () -> queryAppUsage(event), response -> onUsageQueried(response));
    }

    private static void emptyTask() throws Exception {
    }

    /**
     * 在子线程中检索应用使用数据
     */
    private String queryAppUsage(UsageQueryEvent event) throws Exception {
        // Builds the usage JSON for the event's start and end times, using the activity as the
        // context.
        return OverlayPermissionUtil.getUsageJson(getActivity(), event.startTime, event.endTime);
    }

    /**
     * 通知网页数据
     */
    private void onUsageQueried(String response) {
        // loadTask is cleared before the web view check, so a later event can start a new query
        // even if the page is gone. The response is inserted raw as the argument, so it must
        // already be a valid JS expression.
        loadTask = null;
        // 通知前端
        if (getWebView() != null) {
            WebView webView = getWebView();
            String js = "javascript:getAppUsageListDataBack(" + response + ")";
            webView.loadUrl(js);
            SensorsDataAutoTrackHelper.loadUrl2(webView, js);
        }
    }


    /**
     * 有开关状态变化时，发送一个开关状态给页面
     *
     * @param toggle 开关
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NamedToggle toggle) {
        if (!isNetflowTab() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || getWebView() == null) {
            return;
        }
        WebView webView = getWebView();
        // The toggle state becomes 1 or 0; for example, RECOGNITION enabled gives
        // javascript:permissionChange("RECOGNITION", 1).
        String js = String.format("javascript:permissionChange(\"%s\", %d)", toggle.name, toggle.enabled ? 1 : 0);
        webView.loadUrl(js);
        SensorsDataAutoTrackHelper.loadUrl2(webView, js);
    }

    /**
     * 执行js
     *
     * @param js   js代码
     * @param args 参数
     */
    private void loadJs(String js, Object... args) {
        Log.d("MyQfqWebViewFragment", "loadJs:" + js);
        // Only strings with the javascript: prefix run. Formatting happens later, inside the
        // runnable posted to the web view, using the captured args.
        if (TextUtils.isEmpty(js) || !js.startsWith("javascript:")) {
            return;
        }
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }
        webView.post(() -> evaluateJs(webView, js, args));
    }

    /**
     * Fills the pattern with the args and loads the result, the same way as the other push
     * methods; for example, the pattern from onRequestPermissionsResult with RECOGNITION and 0
     * gives javascript:permissionChange("RECOGNITION", 0).
     */
    private static void evaluateJs(WebView webView, String js, Object[] args) {
        // Latin digits whatever the device locale, as the script needs them.
        String url = String.format(Locale.US, js, args);
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /**
     * 权限状态，指不是开关状态
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty result arrays are ignored. Only request code 123 is handled, and within it only
        // the activity-recognition entry.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.ACTIVITY_RECOGNITION.equals(permissions[i])) {
                    // A grant starts the step sensor. Either outcome is reported to the page as 1
                    // or 0 through loadJs.
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        StepSensor.getInstance().start(getActivity());
                    }
                    loadJs("javascript:permissionChange(\"%s\", %d)", "RECOGNITION", granted ? 1 : 0);
                }
            }
        }
    }
}
