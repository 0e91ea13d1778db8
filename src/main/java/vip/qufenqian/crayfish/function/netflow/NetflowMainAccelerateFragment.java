/*
 * Shows the network home screen: live download speed, connection name and status, signal level, an
 * accelerate button, five feature entry tiles, an ad area and a one-time chain of guide dialogs.
 * initViews registers listeners with the NetSpeedMonitor and ConnectivityMonitor singletons and,
 * below Android P, a telephony signal listener; their callbacks drive updateNetworkSpeed,
 * onNetworkChanged and updateSignalLevel. updateNetworkStatus and updateNetworkStatusInView share
 * updateNetworkInfo and updateAccelerateButton, which write to the fragment's own views when root
 * is null and to a dialog's views otherwise. Guide dialogs appear one at a time, gated by
 * guideShowing and SharedPreferences flags. onDestroy unregisters the listeners and dismisses any
 * open dialog.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import vip.qfq.component.user.UserCenterSettingModel;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.callback.TrafficListener;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.event.SwitchTabEvent;
import vip.qufenqian.crayfish.function.base_abstract.BaseFragment;
import vip.qufenqian.crayfish.launcher.AcceleratorLauncher;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.network.callback.NetworkCallback;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.crayfish.promo.NetSpeedMonitor;
import vip.qufenqian.crayfish.util.NetworkUtil;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import vip.qufenqian.netflowlibrary.R;

@SensorsDataFragmentTitle(title = "NetflowMainAccelerateFragment")
public class NetflowMainAccelerateFragment extends BaseFragment {

    public static final String TAG = "NetflowMainAccelerateFragment";
    /**
     * One Animation instance is started on both the screen's rotateIv and the acceleration guide
     * dialog's rotateIv.
     */
    private Animation rotateAnimation;
    /**
     * Kept as a field so the same lambda instance can be removed from ConnectivityMonitor in
     * onDestroy.
     */
    private NetworkCallback signalListener;
    /**
     * Created once in listenSignalStrength and reused; onDestroy uses it to switch telephony
     * callbacks off with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Kept so the same lambda can be removed, either in onDestroy or by updateNetworkSpeed itself
     * once the activity is gone.
     */
    private TrafficListener speedListener;

    /**
     * Last cell signal level reported by phoneStateListener, read by updateNetworkStatus below
     * Android P. It starts at 4, so "优秀" is shown until the first callback arrives.
     */
    private int signalLevel = 4;

    /**
     * Time of the last ad request, used by loadAd's 5-second throttle; it starts at 0, so the
     * first call always passes that check.
     */
    private long lastAdLoadTime;

    /**
     * True while a guide dialog is open, so showGuideDialogs never stacks a second one; each
     * dialog's confirm and cancel callbacks clear it.
     */
    private boolean guideShowing;

    /**
     * 加速弹窗
     */
    private ConnectWifiDialog accelerateDialog;

    /**
     * Guide dialog for garbage cleaning; it is nulled when it closes and dismissed in onDestroy if
     * still set.
     */
    private ConnectWifiDialog cleanerDialog;

    /**
     * Last guide dialog in the chain, shown only when ads are enabled; handled the same way as
     * cleanerDialog.
     */
    private ConnectWifiDialog redPacketDialog;

    public static NetflowMainAccelerateFragment newInstance() {
        // The Bundle is empty; no arguments are read back by this class.
        Bundle args = new Bundle();
        NetflowMainAccelerateFragment fragment = new NetflowMainAccelerateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Must run before any getViewById call below, since every view lookup depends on this
        // layout.
        setContentView(R.layout.netflow_fragment_main_accelerate);

        // 监听网速变化
        speedListener = (currentTotalRxBytes, totalBytes) -> updateNetworkSpeed(currentTotalRxBytes, totalBytes);
        // From here on, callbacks reach updateNetworkSpeed until the listener is removed.
        NetSpeedMonitor.getInstance().addListener(speedListener);

        // 初始化动画
        rotateAnimation = AnimationUtils.loadAnimation(getAppContext(), R.anim.netflow_rotate_anim);

        // 初始化入口按钮
        List<UserCenterSettingModel> modelList = new ArrayList<>();
        // The code strings must match the cases in onEntryClicked, and the order must match
        // pnlLayouts, because the loop pairs the two by index.
        modelList.add(new UserCenterSettingModel("手机加速", "phone_acceleration", R.drawable.netflow_icon_phone_acceleration, ""));
        modelList.add(new UserCenterSettingModel("清理垃圾", "garbage_clean", R.drawable.netflow_icon_garbage_clean, ""));
        modelList.add(new UserCenterSettingModel("网络测速", "speed_measurement", R.drawable.netflow_icon_speed_measurement, ""));
        modelList.add(new UserCenterSettingModel("软件管理", "software_manage", R.drawable.netflow_icon_software_manage, ""));
        modelList.add(new UserCenterSettingModel("免费流量", "free_netflow", R.drawable.netflow_icon_free, ""));

        View[] pnlLayouts = new View[]{
                getViewById(R.id.phoneAccelerationPnl),
                getViewById(R.id.garbageCleanPnl),
                getViewById(R.id.speedMeasurementPnl),
                getViewById(R.id.softwareManagePnl),
                getViewById(R.id.freeNetflowPnl)
        };

        // Both lists have five entries; adding a tile means adding to both, or modelList.get(k)
        // will be out of range or a panel left unset.
        for (int k = 0; k < pnlLayouts.length; k++) {
            View pnl = pnlLayouts[k];
            UserCenterSettingModel model = modelList.get(k);
            ImageView imageIv = pnl.findViewById(R.id.imageIv);
            imageIv.setImageResource(model.resId);
            TextView infoTV = pnl.findViewById(R.id.infoTv);
            infoTV.setText(model.name);
            // Each lambda captures that iteration's model, so every panel dispatches its own code.
            pnl.setOnClickListener(v -> onEntryClicked(model, v));
        }

        // 监听注册信号变化
        listenSignalStrength(getAppContext());

        // The click is ignored while the button reads "无法加速"; see onAccelerateClicked.
        getViewById(R.id.accelerateTv).setOnClickListener(v -> onAccelerateClicked(v));

        // 更新 ad 的显示
        updateAdVisibility();

        // 为主界面留广告位
        loadAd();

        // 监听WIFI变化
        signalListener = (networkType, networkTransportType) -> onNetworkChanged(networkType, networkTransportType);
        // Wi-Fi and mobile changes arrive in onNetworkChanged, which refreshes the screen and any
        // open acceleration guide.
        ConnectivityMonitor.getInstance().addListener(signalListener);

        // If the fragment is not yet visible this returns without showing anything; onResume and
        // onHiddenChanged call it again.
        showGuideDialogs();
    }

    /**
     * 更新网络速度
     */
    private void updateNetworkSpeed(long currentTotalRxBytes, long totalBytes) {
        // Speed callbacks can arrive after the host activity finishes; in that case the listener
        // removes itself and nothing is drawn.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            NetSpeedMonitor.getInstance().removeListener(speedListener);
            return;
        }
        TextView networkSpeedTv = getViewById(R.id.networkSpeedTv);
        if (networkSpeedTv != null) {
            String speed;
            // A totalBytes of 0 shows "--". Otherwise the difference is shown per second, e.g.
            // currentTotalRxBytes 1,500,000 and totalBytes 1,000,000 gives formatSize(500000) +
            // "/s".
            if (totalBytes == 0) {
                speed = "--";
            } else {
                speed = AppInfoUtils.formatSize(currentTotalRxBytes - totalBytes) + "/s";
            }
            networkSpeedTv.setText(speed);
        }
    }

    /**
     * Dispatches on the model's code string. An unmatched code opens nothing, but the click is
     * still reported to SensorsData.
     */
    private void onEntryClicked(UserCenterSettingModel model, View view) {
        switch (model.code) {
            case "phone_acceleration":
                AcceleratorLauncher.openPhoneAcceleration((Context) getActivity());
                break;
            case "garbage_clean":
                AcceleratorLauncher.openGarbageClean(getActivity());
                break;
            case "speed_measurement":
                AcceleratorLauncher.openSpeedMeasurement(getActivity());
                break;
            case "software_manage":
                AcceleratorLauncher.openSoftwareManage(getActivity());
                break;
            case "free_netflow":
                AcceleratorLauncher.openFreeNetflow(getActivity());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onAccelerateClicked(View view) {
        // The label "无法加速" is set only by the no-network branch of updateNetworkStatus; the yellow
        // "网络延迟点击优化" label still starts the scan.
        if (!"无法加速".equals(((TextView) view).getText())) {
            startRamScan();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 网络切换
     */
    private void onNetworkChanged(byte networkType, String networkTransportType) {
        // Updates the main screen first, then the acceleration guide dialog's own copy of the
        // labels and rotation while that dialog is open; the dialog has no signal-level text.
        updateNetworkStatus(networkType);
        if (accelerateDialog != null) {
            View root = accelerateDialog.findViewById(R.id.dialogRoot);
            updateNetworkStatusInView(networkType, root);
        }
    }

    /**
     * 广告显示/隐藏
     */
    private void updateAdVisibility() {
        // One switch controls the turntable image, both promo labels and the ad container
        // together.
        boolean isAdHide = !AdSwitch.getInstance().isEnabled();
        ImageView turntableIv = getViewById(R.id.turntableIv);
        TextView drawPacketTv = getViewById(R.id.drawPacketTv);
        TextView qfqMergedTv = getViewById(R.id.qfqMergedTv);
        turntableIv.setVisibility(isAdHide ? View.GONE : View.VISIBLE);
        drawPacketTv.setVisibility(isAdHide ? View.GONE : View.VISIBLE);
        qfqMergedTv.setVisibility(isAdHide ? View.GONE : View.VISIBLE);
        getViewById(R.id.ad_container).setVisibility(isAdHide ? View.GONE : View.VISIBLE);

        // 显示时设置动画、点击
        if (!isAdHide) {
            // Animations and click handlers are attached only when the views are visible.
            drawPacketTv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.netflow_ad_translate_reverse));
            qfqMergedTv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.netflow_ad_translate_reverse2));

            ViewClicks.throttleClick(turntableIv, NetflowMainAccelerateFragment::postTurntableEvent);
            ViewClicks.throttleClick(drawPacketTv, NetflowMainAccelerateFragment::postDrawPacketEvent);
            ViewClicks.throttleClick(qfqMergedTv, NetflowMainAccelerateFragment::postNetflowEvent);

            // initViews calls loadAd again right after this method; that second call falls inside
            // the 5-second window and returns early.
            loadAd();
        }
    }

    /**
     * Static so it can be used as a method reference; the view argument is ignored, and the posted
     * SwitchTabEvent is left to an EventBus subscriber.
     */
    private static void postTurntableEvent(Object view) {
        EventBus.getDefault()
                .post(new SwitchTabEvent(BottomTabEnum.qfq_web_lucky_turntable));
    }

    private static void postDrawPacketEvent(Object view) {
        EventBus.getDefault()
                .post(new SwitchTabEvent(BottomTabEnum.qfq_web_draw_packet));
    }

    private static void postNetflowEvent(Object view) {
        EventBus.getDefault()
                .post(new SwitchTabEvent(BottomTabEnum.qfq_web_netflow));
    }

    /**
     * 加速
     */
    private void startRamScan() {
        // The timestamp is read by updateAccelerateButton; for the next hour the button keeps its
        // normal label instead of the yellow one.
        SpUtil.putLong(getActivity(), "netflow_accelerate_lastClicked", System.currentTimeMillis());
        // Refreshes the button at once, so it leaves the yellow state before the scan screen
        // opens.
        updateNetworkStatus(NetworkUtil.getNetworkType(getAppContext()));
        startActivity(new Intent(getActivity(), ScanRamActivity.class));
    }

    /**
     * 依次显示加速、垃圾清理、红包金币引导弹窗
     */
    private void showGuideDialogs() {
        // Any exception while building or showing a dialog ends the attempt with nothing shown.
        try {
            // Skips when a guide is already open or the fragment or activity cannot host a dialog.
            if (guideShowing || !isVisible() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            // A flag of 0 or below means not yet shown. The checks run in order (acceleration,
            // cleaner, red packet), so one call shows at most one dialog.
            if (SpUtil.getInt(getAppContext(), "netflow_show_guide_acceleration") <= 0) {
                // 加速
                guideShowing = true;
                int[] location = new int[2];
                getViewById(R.id.rotateIv).getLocationOnScreen(location);
                // Halves only the x coordinate of rotateIv, e.g. a screen x of 400 places the
                // dialog at x 200; y is kept.
                location[0] = location[0] / 2;
                accelerateDialog = createGuideDialog(R.layout.netflow_dialog_guide_acceleration, location, new ConnectWifiDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        startRamScan();
                        accelerateDialog = null;
                        guideShowing = false;
                    }

                    @Override
                    public void onCancel() {
                        accelerateDialog = null;
                        guideShowing = false;
                        showGuideDialogs();
                    }
                });
                // Fills the dialog with the current network state before it appears; later changes
                // reach it through onNetworkChanged while accelerateDialog is non-null.
                updateNetworkStatusInView(NetworkUtil.getNetworkType(getAppContext()), accelerateDialog.findViewById(R.id.dialogRoot));
                accelerateDialog.show();
                // Written after show(), so a failure while showing leaves the flag unset and the
                // guide is tried again next time.
                SpUtil.putInt(getAppContext(), "netflow_show_guide_acceleration", 1);

            } else if (SpUtil.getInt(getAppContext(), "netflow_show_guide_cleaner") <= 0) {
                // 垃圾清理
                guideShowing = true;
                int[] location = new int[2];
                getViewById(R.id.garbageCleanPnl).getLocationOnScreen(location);
                cleanerDialog = createGuideDialog(R.layout.netflow_dialog_guide_cleaner, location, new ConnectWifiDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        // Both static values are set to 0 before JunkActivity is launched.
                        ScanRamActivity.sActive = 0;
                        JunkActivity.flowState = 0;
                        startActivity(new Intent(getAppContext(), JunkActivity.class));
                        cleanerDialog = null;
                        guideShowing = false;
                    }

                    @Override
                    public void onCancel() {
                        cleanerDialog = null;
                        guideShowing = false;
                        showGuideDialogs();
                    }
                });
                cleanerDialog.show();
                SpUtil.putInt(getAppContext(), "netflow_show_guide_cleaner", 1);

            } else if (AdSwitch.getInstance().isEnabled() && SpUtil.getInt(getAppContext(), "netflow_show_guide_redpacket") <= 0) {
                // 红包金币
                guideShowing = true;
                // A null location leaves the window at its theme's default position.
                redPacketDialog = createGuideDialog(R.layout.netflow_dialog_guide_redpacket, null, new ConnectWifiDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        EventBus.getDefault()
                                .post(new SwitchTabEvent(BottomTabEnum.qfq_web_netflow));
                        redPacketDialog = null;
                        guideShowing = false;
                    }

                    @Override
                    public void onCancel() {
                        // Last step of the chain, so cancel does not call showGuideDialogs again.
                        redPacketDialog = null;
                        guideShowing = false;
                    }
                });
                redPacketDialog.show();
                SpUtil.putInt(getAppContext(), "netflow_show_guide_redpacket", 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Not cancelable, so back and outside taps do not close it; it closes only through the
     * listener paths or the content-panel tap.
     */
    private ConnectWifiDialog createGuideDialog(int layoutId, int[] location, ConnectWifiDialog.ActionListener listener) {
        ConnectWifiDialog dialog = new ConnectWifiDialog(getActivity(), layoutId, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(false);
        dialog.setActionListener(listener);
        View root = dialog.findViewById(R.id.contentPnl);
        if (root != null) {
            // A tap on the content panel counts as confirm: the dialog is dismissed and
            // listener.onConfirm runs.
            root.setOnClickListener(v -> {
                dismissGuideDialog(dialog, listener, v);
            });
        }

        if (location != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Negative coordinates keep the default position on that axis.
            if (location[0] >= 0) {
                attributes.x = location[0];
            }
            if (location[1] >= 0) {
                attributes.y = location[1];
            }
            // LEFT|TOP makes x and y offsets from the top-left corner, the same origin that
            // getLocationOnScreen reports.
            attributes.gravity = Gravity.LEFT | Gravity.TOP;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        return dialog;
    }

    /**
     * Order matters: the dialog closes before onConfirm nulls the field and starts the next
     * screen, then the click is tracked.
     */
    private static void dismissGuideDialog(ConnectWifiDialog dialog, ConnectWifiDialog.ActionListener listener, View v) {
        dialog.dismiss();
        listener.onConfirm();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 更新信号强度
     */
    private void updateNetworkStatus(byte networkType) {
        ImageView waveIv = getViewById(R.id.waveIv);
        ImageView rotateIv = getViewById(R.id.rotateIv);
        AnimationDrawable animationDrawable = (AnimationDrawable) waveIv.getDrawable();
        if (networkType == -1) {
            animationDrawable.stop();
            waveIv.setVisibility(View.GONE);
            // 停止旋转动画
            rotateIv.clearAnimation();
            updateNetworkInfo("请检查网络", "无网络连接", R.drawable.netflow_icon_broken_network, null);
            updateAccelerateButton("无法加速", R.drawable.netflow_shape_btn_white, R.color.netflow_color_blue_2a89ff, null);
            // 设置信号为 差
            updateSignalLevel(-1);
        } else {
            animationDrawable.start();
            waveIv.setVisibility(View.VISIBLE);
            // Starts rotation only when none is running, so repeated network events do not restart
            // it.
            if (rotateIv.getAnimation() == null) {
                rotateIv.startAnimation(rotateAnimation);
            }

            String netName = "--";
            if (networkType == 4) {
                // Wi-Fi 的情况下
                WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    // Strips the quotes Android puts around SSIDs, e.g. "\"Home\"" becomes "Home";
                    // "<unknown ssid>" is shown as "-- " with a trailing space.
                    netName = connectionInfo.getSSID().replace("\"", "").replace("\"", "");
                    if ("<unknown ssid>".equals(netName)) {
                        netName = "-- ";
                    }
                    // With 5 levels, calculateSignalLevel returns 0 to 4, which updateSignalLevel
                    // maps from "差" to "优秀". If connectionInfo is null, the previous level text
                    // stays.
                    updateSignalLevel(WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5));
                }
                updateNetworkInfo(netName, "WiFi已连接", R.drawable.netflow_icon_wifi, null);
            } else {
                // 移动网络
                TelephonyManager telephonyManager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                netName = telephonyManager.getNetworkOperatorName();
                updateNetworkInfo(netName, "移动网络已连接", R.drawable.netflow_icon_signal, null);

                // From Android P the level is read directly; older versions use the cached
                // signalLevel from phoneStateListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SignalStrength signalStrength = telephonyManager.getSignalStrength();
                    if (signalStrength != null) {
                        updateSignalLevel(signalStrength.getLevel());
                    }
                } else {
                    updateSignalLevel(signalLevel);
                }
            }
            // updateAccelerateButton may still swap this for the yellow label if the last click
            // was over an hour ago.
            updateAccelerateButton("一键加速", R.drawable.netflow_shape_btn_green, R.color.color_white_ffffff, null);
        }
    }

    /**
     * 更新dialog信号
     */
    private void updateNetworkStatusInView(byte networkType, View root) {
        ImageView rotateIv = root.findViewById(R.id.rotateIv);
        if (networkType == -1) {
            // 停止旋转动画
            rotateIv.clearAnimation();
            updateNetworkInfo("请检查网络", "无网络连接", R.drawable.netflow_icon_broken_network, root);
            updateAccelerateButton("无法加速", R.drawable.netflow_shape_btn_white, R.color.netflow_color_blue_2a89ff, root);
        } else {
            if (rotateIv.getAnimation() == null) {
                rotateIv.startAnimation(rotateAnimation);
            }

            if (networkType == 4) {
                // Wi-Fi 的情况下
                WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                String netName = "--";
                if (connectionInfo != null) {
                    netName = connectionInfo.getSSID().replace("\"", "").replace("\"", "");
                    if ("<unknown ssid>".equals(netName)) {
                        netName = "-- ";
                    }
                }
                updateNetworkInfo(netName, "WiFi已连接", R.drawable.netflow_icon_wifi, root);
            } else {
                // 移动网络
                TelephonyManager telephonyManager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                String netName = telephonyManager.getNetworkOperatorName();
                updateNetworkInfo(netName, "移动网络已连接", R.drawable.netflow_icon_signal, root);
            }
            updateAccelerateButton("一键加速", R.drawable.netflow_shape_btn_green, R.color.color_white_ffffff, root);
        }
    }

    /**
     * 1 to 5 get their own labels; 0, -1 and any other value fall back to "差".
     */
    private void updateSignalLevel(int signalLevel) {
        String level = "差";
        switch (signalLevel) {
            case 1:
                level = "较差";
                break;
            case 2:
                level = "一般";
                break;
            case 3:
                level = "良好";
                break;
            case 4:
            case 5:
                level = "优秀";
                break;
        }
        TextView networkLevelTv = getViewById(R.id.networkLevelTv);
        networkLevelTv.setText(level);
    }

    /**
     * The yellow label applies when more than an hour has passed since the last click or there has
     * never been one (default 0), e.g. a click 61 minutes ago gives yellow and 30 minutes ago
     * keeps the requested text.
     */
    private void updateAccelerateButton(String text, int bgResId, int color, View root) {
        // 更新按钮为"根据情况提示"
        boolean needClickAdapterDone = System.currentTimeMillis() -
                SpUtil.getLong(getAppContext(), "netflow_accelerate_lastClicked", 0L) >
                DateUtils.HOUR_IN_MILLIS;
        // The no-network label stays whatever the time since the last click.
        if (needClickAdapterDone && !"无法加速".equals(text)) {
            bgResId = R.drawable.netflow_shape_btn_yellow;
            text = "网络延迟点击优化";
        }

        // A null root targets the fragment layout; otherwise the dialog's copy of the button is
        // updated.
        TextView accelerateBtn = (TextView) (root != null ? root.findViewById(R.id.accelerateTv) : getViewById(R.id.accelerateTv));
        accelerateBtn.setText(text);
        accelerateBtn.setBackgroundResource(bgResId);
        accelerateBtn.setTextColor(getResources().getColor(color));
    }

    /**
     * Same root rule as updateAccelerateButton: null means the fragment's own views.
     */
    private void updateNetworkInfo(String netName, String status, int infoResId, View root) {
        TextView networkNameTv = (TextView) (root != null ? root.findViewById(R.id.networkNameTv) : getViewById(R.id.networkNameTv));
        networkNameTv.setText(netName);

        TextView networkStatusTv = (TextView) (root != null ? root.findViewById(R.id.networkStatusTv) : getViewById(R.id.networkStatusTv));
        networkStatusTv.setText(status);

        ImageView networkStatusIv = (ImageView) (root != null ? root.findViewById(R.id.networkStatusIv) : getViewById(R.id.networkStatusIv));
        networkStatusIv.setImageResource(infoResId);
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        try {
            if (!AdSwitch.getInstance().isEnabled()) {
                return;
            }
            if (System.currentTimeMillis() - lastAdLoadTime < 5 * DateUtils.SECOND_IN_MILLIS) {
                return;
            }
            // Stamped before the request, so even a failed load holds off retries for 5 seconds.
            lastAdLoadTime = System.currentTimeMillis();
            ViewGroup ad_container = getViewById(R.id.ad_container);
            ad_container.setVisibility(View.VISIBLE);
            // Requires the host activity to be an AppCompatActivity; a failure here is caught and
            // only printed.
            AdShower.showFeedAd((AppCompatActivity) getActivity(), "home_feed", ad_container);

        } catch (Exception e) {
            // 加载广告失败啦...
            e.printStackTrace();
        }
    }

    /**
     * 监听(Cell)信号强度变化
     */
    public void listenSignalStrength(Context context) {
        // From Android P, updateNetworkStatus reads the level from TelephonyManager on demand, so
        // no listener is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return;
            }
            // Reusing the existing listener means repeated calls register the same object, not new
            // ones.
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        // Callbacks that arrive once isInvalid() is true are dropped.
                        if (isInvalid()) {
                            return;
                        }
                        // From Android M, getLevel is called directly; older versions reach it by
                        // reflection, and a failure keeps the previous value.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            signalLevel = signalStrength.getLevel();
                        } else {
                            try {
                                signalLevel = (int) signalStrength.getClass().getMethod("getLevel").invoke(signalStrength);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // On Wi-Fi, the level text belongs to the Wi-Fi RSSI, so cell updates do
                        // not overwrite it.
                        if (!NetworkUtil.isWifiConnected(getAppContext())) {
                            updateSignalLevel(signalLevel);
                        }
                    }
                };
            }
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // 取消网速监听
        NetSpeedMonitor.getInstance().removeListener(speedListener);
        // 取消网络状态监听
        ConnectivityMonitor.getInstance().removeListener(signalListener);
        try {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return;
                }
                // LISTEN_NONE stops the signal-strength callbacks registered in
                // listenSignalStrength.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
        }

        // Any guide dialog still open is dismissed along with the fragment.
        if (accelerateDialog != null) {
            accelerateDialog.dismiss();
        }
        if (cleanerDialog != null) {
            cleanerDialog.dismiss();
        }
        if (redPacketDialog != null) {
            redPacketDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also throttled by the 5-second window, so a resume right after initViews does not
        // request a second ad.
        loadAd();

        if (isAdded() && isVisible()) {
            // Posted to the root view's queue so the guide runs after the current resume work,
            // once view positions for getLocationOnScreen are available.
            getViewById(R.id.root).post(this::showGuideDelayed);
        }
    }

    /**
     * Method-reference target for the post in onResume.
     */
    private void showGuideDelayed() {
        showGuideDialogs();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, the guide chain resumes at the
        // first unshown step.
        if (!hidden && isVisible()) {
            showGuideDialogs();
        }
    }
}
