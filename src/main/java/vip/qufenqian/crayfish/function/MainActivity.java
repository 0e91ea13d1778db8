/*
 * Hosts the app's main tabbed screen on top of QfqBaseMainActivity and runs the work that depends
 * on the splash ad. When the base class reports the ad loaded, it fetches the floating pendant,
 * starts traffic sampling and binds WalkingService. Sampling goes through a bound
 * NetworkFloatingService when AdSwitch is on, and through a self-reposting Handler loop otherwise.
 * When the ad finishes, it may open the wallpaper picker before allowing the one-time step in
 * tryStartNetflowScan. EventBus subscriptions bring step counts, speed text, sign-in requests and
 * tab switches in from elsewhere, and the sign-in path chains a server call, a red-packet
 * animation, a dialog, a rewarded ad and a second request. onDestroy undoes the EventBus
 * registration, the observers, the service bindings and pending Handler work.
 */
package vip.qufenqian.crayfish.function;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.ToolApi;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.ToolDialogs;
import com.evtaza.sdk.tool.inner.ToolNetwork;
import com.evtaza.sdk.tool.wallpaper.WallpaperHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import api.ApiClient;
import api.ApiConfig;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.QfqBaseMainActivity;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qfq.component.splash.QfqSplashManager;
import vip.qfq.component.util.QfqHttpUtil;
import vip.qfq.component.util.QfqImageLoader;
import vip.qufenqian.cleaner.scan.ScanManager;
import vip.qufenqian.crayfish.application.AppUtils;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;
import vip.qufenqian.crayfish.entities.reward.SingleModelInfo;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.function.netflow.NetflowScanWifiActivity;
import vip.qufenqian.crayfish.function.overlay.VideoRewardActivity;
import vip.qufenqian.crayfish.function.overlay.VideoRewardTempActivity;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.promo.AwardManager;
import vip.qufenqian.crayfish.promo.EventBusRegistry;
import vip.qufenqian.crayfish.promo.NetSpeedMonitor;
import vip.qufenqian.crayfish.promo.OverlayPermissionUtil;
import vip.qufenqian.crayfish.promo.RewardSignal;
import vip.qufenqian.crayfish.screen.UnlockNotifyActivity;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.service.WalkingService;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.AsyncLoadTask;
import vip.qufenqian.crayfish.util.JsonMapUtil;
import vip.qufenqian.crayfish.util.RetrofitCallback;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.crayfish.util.TimeGate;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.util.WebLauncher;
import vip.qufenqian.crayfish.util.network.TrafficStatsHelper;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import vip.qufenqian.crayfish.view.RedPacketRainView;
import vip.qufenqian.crayfish.webbridge.UsagePermissionGrantedEvent;
import vip.qufenqian.crayfish.webbridge.NewUserSignInEvent;
import vip.qufenqian.crayfish.webbridge.CodeMessageHolder;
import vip.qufenqian.crayfish.webbridge.NamedToggle;
import vip.qufenqian.crayfish.webbridge.StateHolder;
import vip.qufenqian.crayfish.webbridge.StringHolder;
import vip.qufenqian.crayfish.webbridge.TabSelectEvent;
import vip.qufenqian.crayfish.compat.ShowSignTipEvent;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity2;
import vip.qufenqian.redpacket.R;

public class MainActivity extends QfqBaseMainActivity {

    /**
     * Cached so onForeground can notice a change made in system settings while the app was away
     * and flip the value once.
     */
    private boolean canDrawOverlays;//是否有悬浮权限
    /**
     * The difference from the next TrafficStatsHelper reading gives the bytes moved per sample; it
     * starts at 0, so the first difference is the whole counter.
     */
    private long lastSampleValue;//上一次的流量数只

    /**
     * Coin amount from api/pendant/index, used as the reward label: 30 becomes "+30金币" in
     * showCoinReward.
     */
    private int pendantCoin;
    /**
     * Remaining claims reported by the server; decremented locally after each successful claim,
     * and the pendant hides when it reaches 0.
     */
    private int remainTimes;
    private ImageView pendantView;

    /**
     * Created in onMainActivityCreate; all delayed work in this class is posted here, so onDestroy
     * can drop it with one call.
     */
    private Handler handler;
    /**
     * Lets the long-lived network and dialog callbacks reach the activity without a strong
     * reference; get() returns null once the activity is collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Set when NetworkFloatingService connects and null while AdSwitch is off or the service is
     * unbound, so each use checks for null.
     */
    public NetworkFloatingService.FloatingBinder floatingBinder;
    /** The services' connections, unbound when the activity goes. */
    private ServiceConnection floatingConnection;
    /**
     * Assigned in onAdLoaded and stays null if that never runs, which is why onDestroy checks it
     * before unbinding.
     */
    private ServiceConnection walkingConnection;
    /**
     * Kept so the same instance can be removed from the process lifecycle in onDestroy.
     */
    private LifecycleObserver processObserver;

    /**
     * Same key given to AdDialogHelper.initDialog and to each popup and award call below.
     */
    private final String notificationName = "qfqNotificationName4MainActivity";

    private Random random = new Random();

    private AsyncLoadTask speedTask;

    /**
     * AppUtils.mode and the overlay flag are set before the base setup runs; the handler, the
     * EventBus registration and the observers come after it.
     */
    @Override
    protected void onMainActivityCreate(Bundle savedInstanceState) {
        activityRef = new WeakReference<>(this);
        canDrawOverlays = PermissionManager.hasOverlayPermission(getApplicationContext());
        AppUtils.mode = 1;
        super.onMainActivityCreate(savedInstanceState);
        // 关闭自动刷新
        setAutoRefreshSettings(false);
        // Must exist before anything posts to it: showCoinReward, startNetflowMonitor and the
        // sign-in flow all use it.
        handler = new Handler();
        // Registers the onMessageEvent methods below and is paired with unregister in onDestroy;
        // EventBus throws if the same object is registered twice.
        EventBus.getDefault().register(this);

        AdDialogHelper.initDialog(notificationName);

        // Process-level observer. ON_START fires when the app as a whole comes to the foreground
        // and ON_STOP when it leaves, not per activity. mode 1 means foreground and 2 means
        // background. It is removed when the activity goes.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onForeground() {
                AppUtils.mode = 1;

                // Only the netflow tab reacts. If the overlay permission changed while the app was
                // away, the cached flag flips, the floating service re-reads its options and a
                // NamedToggle announces the new value.
                if (AppUtils.isNetflowPage(qfqPager, "netflow")) {
                    if (canDrawOverlays != PermissionManager.hasOverlayPermission(getApplicationContext())) {
                        canDrawOverlays = !canDrawOverlays;
                        NetworkFloatingService.initSettingOption(getApplicationContext());
                        EventBus.getDefault().post(new NamedToggle("canDrawOverlays", canDrawOverlays));
                    }

                    // Shows the floating speed view again; onBackground hides it under the same
                    // two conditions.
                    if (AdSwitch.getInstance().isEnabled()) {
                        NetworkFloatingService.updateNetflowShow(true);
                    }
                }
                // Runs on every return to the foreground, whichever tab is showing.
                EventBusRegistry.getInstance().unregisterAll();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onBackground() {
                AppUtils.mode = 2;
                if (AdSwitch.getInstance().isEnabled() && AppUtils.isNetflowPage(qfqPager, "netflow")) {
                    NetworkFloatingService.updateNetflowShow(false);
                }
            }
        });

        pendantView = findViewById(R.id.iv_pendant);
        // Clicks are routed through ViewClicks.throttleClick to onPendantClicked, which starts
        // showCoinReward.
        ViewClicks.throttleClick(pendantView, this::onPendantClicked);

        StatisticsEvent.create("app_init_w").put("init_state_w", "启动页展示").report();

        // Every emission retries tryStartNetflowScan, which ignores calls until the ad and signal
        // conditions hold.
        RewardSignal.getInstance().liveData.observe(this, this::onNetflowSwitchChanged);
        RewardSignal.getInstance().notifyChanged();

        BrowserLauncher.attach(this);
    }

    /**
     * Adapter so the click callback, which passes an argument, can start showCoinReward.
     */
    private void onPendantClicked(Object unused) {
        showCoinReward();
    }

    private void onNetflowSwitchChanged(Boolean unused) {
        tryStartNetflowScan();
    }

    /**
     * Static, so it outlives this instance: once any MainActivity has seen the splash ad finish,
     * later instances start with it true.
     */
    public static boolean adFinished;

    /**
     * 仅当所有条件满足时执行一次：Activity未销毁 + 开屏广告结束 + 信号值非null + 未执行过。
     * 信号值为true时开启自动刷新，否则打开流量扫描页。
     */
    private void tryStartNetflowScan() {
        // Called from onResume, onAdFinished and the RewardSignal observer; all the guards must
        // pass, and after the first call that gets through, the rewardNavigated latch turns every
        // later call into a no-op.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // adReady is set only when the wallpaper picker is skipped or when it returns with request
        // 20015.
        if (!adReady) {
            return;
        }
        if (!adFinished) {
            return;
        }
        if (RewardSignal.getInstance().liveData.getValue() == null) {
            return;
        }
        if (rewardNavigated) {
            return;
        }
        // Set before acting, so the onResume call that follows the return from
        // NetflowScanWifiActivity does nothing.
        rewardNavigated = true;
        // Unboxing is safe here because a null value was rejected above.
        if (RewardSignal.getInstance().liveData.getValue()) {
            setAutoRefreshSettings(true);
        } else {
            startActivity(new Intent(this, NetflowScanWifiActivity.class));
        }
    }


    /**
     * Called from onAdLoaded. If isShow is false or remainTimes is 0 or less, the pendant stays
     * hidden; otherwise the coin value is stored and the pendant shown, with the show event
     * reported only when it goes from hidden to visible.
     */
    private void loadPendantInfo() {
        if (!AdSwitch.getInstance().isEnabled()) {
            return;
        }
        QfqHttpUtil.get().baseUrl(ApiConfig.getBaseUrl()).path("api/pendant/index").send(new QfqHttpUtil.QfqHttpCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {
                    if (!jsonObject.getBoolean("isShow")) {
                        return;
                    }
                    remainTimes = jsonObject.getInt("remainTimes");
                    if (remainTimes <= 0) {
                        return;
                    }
                    JSONObject pendant = jsonObject.getJSONObject("pendant");
                    pendantCoin = pendant.getInt("coin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (pendantView.getVisibility() != View.VISIBLE) {
                    pendantView.setVisibility(View.VISIBLE);
                    StatisticsEvent.create("floatVIew").put("float_view_event", "展示").report();
                }
                QfqImageLoader.loadImage(pendantView, R.mipmap.pendant_icon);
            }
        });
    }

    /**
     * Opens VideoRewardTempActivity with the label at once and loads the rewarded video two
     * seconds later; pendantCoin 50 gives rewardId "+50金币", which is passed on to
     * VideoRewardActivity after the claim.
     */
    private void showCoinReward() {
        StatisticsEvent.create("floatVIew").put("float_view_event", "点击").report();

        String rewardId = String.format(Locale.getDefault(), "+%d金币", pendantCoin);

        // Posted on handler, so the pending load is dropped if the activity is destroyed first.
        handler.postDelayed(() -> loadRewardVideo(rewardId), 2000);

        VideoRewardTempActivity.start(this, rewardId);
    }

    private void loadRewardVideo(String rewardId) {
        // Ad type 4 with scene "home_float_reward"; the boolean passed back decides in
        // onRewardVideoFinished whether the claim is sent.
        QfqAdLoaderUtil.loadVideo(this, 4, "home_float_reward", finished -> onRewardVideoFinished(rewardId, finished));
    }

    private void onRewardVideoFinished(String rewardId, boolean finished) {
        if (finished) {
            claimPendantReward(rewardId);
        }
    }

    /**
     * Posts the claim. On success the reward screen opens and the local count drops, so
     * remainTimes 1 becomes 0 and the pendant hides without asking the server again. On error the
     * server message is toasted, or a fixed text when it is empty.
     */
    private void claimPendantReward(String rewardId) {
        QfqHttpUtil.post().baseUrl(ApiConfig.getBaseUrl()).path("api/pendant/reward").send(new QfqHttpUtil.QfqHttpCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                VideoRewardActivity.start(MainActivity.this, rewardId);

                remainTimes--;

                if (remainTimes <= 0) {
                    pendantView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil2.showToast(MainActivity.this, TextUtils.isEmpty(errorMsg) ? "获取奖励失败，请稍后再试" : errorMsg);
            }
        });
    }

    /**
     * Per-instance latch for tryStartNetflowScan; unlike the static adFinished, it starts false in
     * each new activity.
     */
    private boolean rewardNavigated = false;
    /**
     * Set in onAdFinished when no wallpaper prompt is shown, or in onActivityResult when the
     * picker with request 20015 returns.
     */
    private boolean adReady = false;

    /**
     * Starts the ad-dependent work. WalkingService is bound with flags 0, without
     * BIND_AUTO_CREATE, so the connection only comes up while that service is running.
     */
    @Override
    protected void onAdLoaded() {
        super.onAdLoaded();

        loadPendantInfo();
        startNetflowMonitor();
        bindService(new Intent(this, WalkingService.class), walkingConnection = new WalkingServiceConnection(this), 0);

        AdSwitch.getInstance().isEnabled();
        // An intent extra currCheckId that names a page switches the pager to it; an unknown id
        // gives a negative position and is ignored.
        String currCheckId = null;
        if (getIntent() != null) {
            currCheckId = getIntent().getStringExtra("currCheckId");
        }
        if (!TextUtils.isEmpty(currCheckId)) {
            int pos = qfqPager.getPagePos(currCheckId);
            if (pos >= 0) {
                qfqPager.setCurPage(pos);
            }
        }
        StatisticsEvent.create("app_init_w").put("init_state_w", "启动页有效展示").report();
    }

    @Override
    public void onAdFinished(int adStatus) {
        super.onAdFinished(adStatus);

        // FIRST_REGISTER_TIME is written only when it is missing or not positive, so it keeps the
        // first recorded ad-finish time across launches.
        adFinished = true;
        if (SpUtil.getLong(getApplicationContext(), "FIRST_REGISTER_TIME", 0L) <= 0L) {
            SpUtil.putLong(getApplicationContext(), "FIRST_REGISTER_TIME", System.currentTimeMillis());
        }

        // The picker is offered only when no wallpaper is set and the
        // WALL_PAPER_TO_LAUNCH_EXPIRED_TIME gate allows it; the gate is pushed 12 hours ahead
        // before launch. In that branch adReady stays false until the picker returns with 20015.
        if (!WallpaperHelper.isWallpaperSet(getApplicationContext())
                && TimeGate.shouldShow(getApplicationContext(), "WALL_PAPER_TO_LAUNCH_EXPIRED_TIME")) {
            TimeGate.setDelayHours(getApplicationContext(), "WALL_PAPER_TO_LAUNCH_EXPIRED_TIME", 12);
            WallpaperHelper.getInstance().launchPicker(this, 20015);
        } else {
            adReady = true;
            tryStartNetflowScan();
        }
        StatisticsEvent.create("app_init_w").put("init_state_w", "进入主页面展示").report();
    }

    /**
     * With AdSwitch on, the service is started (plainly or through startForegroundCompat,
     * depending on keepLiveEnabled), then bound with BIND_AUTO_CREATE, and each service tick calls
     * refreshStats. With it off, a Handler loop samples instead. Both paths feed NetSpeedMonitor
     * and advance lastSampleValue.
     */
    private void startNetflowMonitor() {
        if (AdSwitch.getInstance().isEnabled()) {
            Intent intent = new Intent(this, NetworkFloatingService.class);
            NetworkFloatingService.initSettingOption(getApplicationContext());
            if (AppUtils.keepLiveEnabled) {
                startService(intent);
            } else {
                AdDialogHelper.startForegroundCompat(this, intent);
            }
            bindService(intent, floatingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    floatingBinder = (NetworkFloatingService.FloatingBinder) service;
                    // refreshStats is passed as the listener, so each tick from the service takes
                    // one sample.
                    floatingBinder.getService().setNetflowListener(this::refreshStats);
                }

                private void refreshStats() {
                    long currentValue = TrafficStatsHelper.getTotalTraffic();
                    // The floating view text is updated only while the netflow web tab is absent,
                    // not added or being removed; readings of 3145728 and 2097152 give a delta of
                    // 1048576 bytes, formatted with "/s" appended.
                    if (!isFinishing() && !isDestroyed()) {
                        QfqFragmentModule module = qfqPager != null ? (QfqFragmentModule) qfqPager.getPage(BottomTabEnum.qfq_web_netflow.name()) : null;
                        MyQfqWebViewFragment fragment = (module == null || module.getFragment() == null) ? null : (MyQfqWebViewFragment) module.getFragment();
                        if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                            if (floatingBinder != null) {
                                floatingBinder.updateStats(AppInfoUtils.formatSpeed(currentValue - lastSampleValue) + "/s");
                            }
                        }
                    }
                    // Recorded even while the activity is finishing, so lastSampleValue always
                    // holds the latest reading.
                    NetSpeedMonitor.getInstance().recordSample(currentValue, lastSampleValue);
                    lastSampleValue = currentValue;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            // Returning here keeps the Handler loop from also starting, so only one source samples
            // traffic.
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once the activity is going; onDestroy also clears the
                // handler.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                long currentValue = TrafficStatsHelper.getTotalTraffic();
                NetSpeedMonitor.getInstance().recordSample(currentValue, lastSampleValue);
                lastSampleValue = currentValue;
                // Reposts itself, so the first sample comes at 800 ms and later ones every 1000
                // ms.
                handler.postDelayed(this, 1000L);
            }
        }, 800L);
    }

    /**
     * Set by WalkingServiceConnection when the service connects; package-private so that class can
     * write it.
     */
    WalkingService.StepBinder walkingBinder;
    /**
     * Last step count from a CodeMessageHolder event, kept so it can be sent once the binder
     * arrives.
     */
    private int walkingStep;

    /**
     * Sends the count followed by "|", so 1234 becomes "1234|"; does nothing until the binder is
     * set, and WalkingServiceConnection calls it on connect to flush the stored value.
     */
    final void sendWalkingStep() {
        if (walkingBinder != null) {
            walkingBinder.updateSteps(walkingStep + "|");
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void loadingSplash() {
        // onResume re-enters here while unlockSource is non-empty. The splash gets the source
        // first; setting it to null at the end prevents a second splash on the next resume.
        final QfqSplashManager splashManager = QfqSplashManager.getInstance();
        splashManager.registerQfqSplashCallback(this);

        QfqSplashManager.startSplash(this, UnlockNotifyActivity.unlockSource);
        // Only a non-empty source counts as an open from the unlock screen and is logged.
        if (!TextUtils.isEmpty(UnlockNotifyActivity.unlockSource)) {
            UnlockNotifyActivity.unlockSource = "";
            BrowserLauncher.logEvent("unlock_open_app", "open_success");
        }
        UnlockNotifyActivity.unlockSource = null;
    }

    @Override
    public boolean needLoadThreeDayNoInstallList() {
        return false;
    }

    /**
     * super.onBackPressed is never called here. With AdSwitch on, the exit dialog's callback loads
     * the "back_reward" ad and claimBackReward gets its result; otherwise an exit listener is
     * registered with ToolApi, and both its confirm and cancel show the default dialog.
     */
    @Override
    public void onBackPressed() {
        if (AdSwitch.getInstance().isEnabled()) {
            AdDialogHelper.showExitDialog(this, 4, () -> {
                AdDialogHelper.loadAd(this, "back_reward", this::claimBackReward);
            });
        } else {
            ToolApi.getInstance().setExitListener(new ToolDialogs.Listener() {
                @Override
                public void onConfirm() {
                    AdDialogHelper.showDefaultDialog(MainActivity.this);
                }

                @Override
                public void onCancel() {
                    AdDialogHelper.showDefaultDialog(MainActivity.this);
                }
            });
        }
    }

    /**
     * The request is sent only for a finished ad; a null body or a coin of 0 or less shows
     * nothing, and failures go to RetrofitCallback's own handling.
     */
    private void claimBackReward(boolean finished) {
        if (finished) {
            ApiClient.getInstance().getService().post(buildRequestParams(null)).enqueue(new RetrofitCallback<DrBaseDataModel<MultipleModel>>() {
                @Override
                protected void onSuccess(Response<DrBaseDataModel<MultipleModel>> response) {

                    MultipleModel multipleModel = null;
                    if (response.body() != null) {
                        multipleModel = response.body().model;
                    }

                    if (multipleModel != null && multipleModel.coin > 0) {

                        AdDialogHelper.showPopWindow(MainActivity.this, notificationName, new QfqPopWindowModel().setRewardCount(multipleModel.coin), null);
                    }
                }
            });
        }
    }

    /**
     * REQUEST_USAGE sends the state (1 or 0) to the netflow page's getAppUsagePermission and posts
     * UsagePermissionGrantedEvent on 1. Request 20015 is the wallpaper picker returning.
     * REQUEST_SETTING with RESULT_OK starts the welcome award.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsNavigator.REQUEST_USAGE) {
            int state = OverlayPermissionUtil.isGranted(getApplicationContext()) ? 1 : 0;
            QfqFragmentModule module = (QfqFragmentModule) qfqPager.getPage(BottomTabEnum.qfq_web_netflow.name());
            if (module != null && module.getFragment() != null) {
                MyQfqWebViewFragment fragment = (MyQfqWebViewFragment) module.getFragment();
                if (fragment.isAdded() && fragment.getWebView() != null) {
                    WebView webView = fragment.getWebView();
                    String js = "javascript:getAppUsagePermission(" + state + ")";
                    webView.loadUrl(js);
                    // The same script URL also goes to SensorsDataAutoTrackHelper.loadUrl2,
                    // alongside the plain WebView call.
                    SensorsDataAutoTrackHelper.loadUrl2(webView, js);

                }
            }
            if (state == 1) {
                EventBus.getDefault().post(new UsagePermissionGrantedEvent());
            }
        } else if (requestCode == 20015) {
            // The onResume that follows calls tryStartNetflowScan, which now gets past the adReady
            // guard.
            adReady = true;
        } else if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
            // The newcomer dialog was taken: the welcome reward follows.
            handleSignInAction(1, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 123 is the location request; only the entries for the location permission
        // update LocationMonitor, with permissions and grantResults matched by index.
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                if (PermissionManager.TPermission.LOCATION.stringValue().equals(permissions[i])) {
                    LocationMonitor.getInstance().setLocationPermissionGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a grant or revoke made in system settings is picked up.
        LocationMonitor.getInstance().setLocationPermissionGranted(PermissionManager.hasLocationPermission(getApplicationContext()));

        if (!TextUtils.isEmpty(UnlockNotifyActivity.unlockSource)) {
            loadingSplash();
        }

        // The RAM estimate is refreshed only while the netflow page is current.
        if (AppUtils.isNetflowPage(qfqPager, "netflow")) {
            ScanManager.getInstance().estimateRamRelease(getApplicationContext());
        }

        tryStartNetflowScan();

    }

    @Override
    protected void onDestroy() {
        try {
            if (speedTask != null) {
                speedTask.cancel(true);
            }
            speedTask = null;
        } catch (Exception ignored) {
        }
        // Clearing the handler first drops pending sampling, video loads and dialogs before the
        // rest of the teardown.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        RewardSignal.getInstance().liveData.removeObservers(this);
        // Needed because ProcessLifecycleOwner outlives the activity and would keep calling this
        // observer, which reads qfqPager and this instance's flag.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(processObserver);
        // Both bindings exist only after onAdLoaded, hence the null checks.
        if (floatingConnection != null) {
            unbindService(floatingConnection);
        }
        if (walkingConnection != null) {
            unbindService(walkingConnection);
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Forwards StringHolder text to the floating view; it is dropped while the service is unbound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StringHolder event) {
        if (floatingBinder != null) {
            floatingBinder.updateStats(event.getText());
        }
    }

    /**
     * Runs the sign-in action with isAdAuto true, which allows the "already claimed" toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewUserSignInEvent event) {
        handleSignInAction(2, true);
    }

    /**
     * The count is stored first, so a value that arrives before WalkingService connects is still
     * sent on connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeMessageHolder event) {
        try {
            walkingStep = event.code;
            sendWalkingStep();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a non-null event with success set loads an interstitial, and event.message is passed to
     * loadInterstitialAd; the result callback does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateHolder event) {
        if (event != null && event.success) {
            AdDialogHelper.loadInterstitialAd(this, event.message, MainActivity::onInterstitialAdResult);
        }

    }

    private static void onInterstitialAdResult(boolean ok) {

    }

    /**
     * A tab found in the pager is selected. Otherwise the netflow tab is ignored, the web game
     * tabs open pages under getQfqWeb3Domain with their own title and status bar color, the two
     * free-wifi tabs start native activities, and any other tab does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabSelectEvent event) {
        if (event == null || qfqPager == null) {
            return;
        }

        BottomTabEnum tab = event.getTab();
        int pagePos = qfqPager.getPagePos(tab.name());
        if (pagePos >= 0) {
            qfqPager.setCurPage(pagePos);
            return;
        }

        if (tab == BottomTabEnum.qfq_web_netflow) {
            return;
        }

        if (tab == BottomTabEnum.qfq_web_idiom) {
            WebLauncher.openWeb(this, new MyWebConfig()
                    .setTitle("猜成语")
                    .setUrl(ApiConfig.getQfqWeb3Domain() + "game/idiom")
                    .setStatusBarColor("#4e01d3")
                    .setHasRefresh(false));
        } else if (tab == BottomTabEnum.qfq_web_scrapcard) {
            WebLauncher.openWeb(this, new MyWebConfig()
                    .setTitle("刮刮卡")
                    .setUrl(ApiConfig.getQfqWeb3Domain() + "game/scratchcard")
                    .setStatusBarColor("#f76a1a")
                    .setHasRefresh(false));

        } else if (tab == BottomTabEnum.qfq_web_lucky_turntable) {
            WebLauncher.openWeb(this, new MyWebConfig().setUrl(ApiConfig.getQfqWeb3Domain() + "game/turntable")
                    .setStatusBarColor("#ffffff")
                    .setHasRefresh(false)
            );

        } else if (tab == BottomTabEnum.qfq_web_lucky_packet) {
            WebLauncher.openWeb(this, new MyWebConfig()
                    .setTitle("手气红包")
                    .setUrl(ApiConfig.getQfqWeb3Domain() + "game/random/list")
                    .setStatusBarColor("#FC4C3F")
                    .setHasRefresh(false));
        } else if (tab == BottomTabEnum.qfq_web_draw_packet) {
            WebLauncher.openWeb(this, new MyWebConfig()
                    .setUrl(ApiConfig.getQfqWeb3Domain() + "game/lucky")
                    .setStatusBarColor("#f76a1a")
                    .setUsedSelfActivity()
                    .setHasRefresh(false));
        } else if (tab == BottomTabEnum.qfq_web_walk) {
            WebLauncher.openWeb(this, new MyWebConfig()
                    .setUrl(ApiConfig.getQfqWeb3Domain() + "home/bbyq")
                    .setStatusBarColor("#f76a1a")
                    .setBottomTabName(BottomTabEnum.qfq_web_walk.name())
                    .setUsedSelfActivity()
                    .setHasRefresh(false));
        } else if (tab == BottomTabEnum.native_wifi_free) {
            startActivity(new Intent(this, FreeWifiActivity.class));
        } else if (tab == BottomTabEnum.native_wifi_free2) {
            startActivity(new Intent(this, FreeWifiActivity2.class));
        }
    }


    /**
     * Action 1 shows the welcome award through AwardManager. Action 2 calls GetNewUserSignIn and,
     * when coins are due, plays the red-packet rain and offers the login reward dialog a second
     * later. Any other action does nothing.
     */
    private void handleSignInAction(final int action, final boolean isAdAuto) {
        if (action == 1) {
            AwardManager.getInstance().showAward(activityRef.get(), notificationName, ApiConfig.getQfqDataApi());
        } else if (action == 2) { // 签到
            ToolApi.getInstance().request(ApiConfig.getDrUrl(), "GetNewUserSignIn", null, new ToolNetwork.JsonCallback() {
                @Override
                public void onErrorResponse(String message) {
                }

                @Override
                public void onResponse(JSONObject json) {
                    try {
                        // The TypeToken keeps the generic argument SingleModelInfo, which a plain
                        // class literal would lose, so Gson builds the nested model.
                        Gson gson = new Gson();
                        final Type signInDataModelType = new TypeToken<DrBaseDataModel<SingleModelInfo>>() {
                        }.getType();
                        DrBaseDataModel<SingleModelInfo> data = gson.fromJson(json.toString(), signInDataModelType);
                        if (data != null && data.model != null) {
                            // When tomorrow is true, a sticky ShowSignTipEvent is posted only in
                            // the luckywalk package; there, a coin of 0 or less together with
                            // isAdAuto also shows the already-claimed toast.
                            if (data.model.tomorrow) {
                                if ("vip.qufenqian.luckywalk".equals(getPackageName())) {
                                    EventBus.getDefault().postSticky(new ShowSignTipEvent());
                                    if (data.model.coin <= 0 && isAdAuto) {
                                        ToastUtil2.showToast(getApplicationContext(), "今天已领，明天还有大红包等你哦");
                                    }
                                }
                            }

                            // The rain view removes itself from its parent when it stops, and the
                            // dialog is posted on handler to appear one second after the rain
                            // starts.
                            if (data.model.coin > 0) {
                                final RedPacketRainView rainView = new RedPacketRainView(getApplicationContext());
                                rainView.setOnRedPacketRainStopListener(() -> {
                                    rainView.setVisibility(View.GONE);
                                    ((ViewGroup) rainView.getParent()).removeView(rainView);
                                });
                                // The rain covers the whole content area.
                                addContentView(rainView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                rainView.startRain();
                                handler.postDelayed(this::showLoginRewardDialog, 1000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The layout's animIv drawable must be an AnimationDrawable, otherwise the cast
                // throws; the dialog is built from activityRef.get().
                private void showLoginRewardDialog() {
                    ConnectWifiDialog dialog = new ConnectWifiDialog(activityRef.get(), R.layout.dialog_login_reward, vip.qfq.common.my.R.style.QfqDialogTranslucentTheme);
                    ImageView animIv = dialog.findViewById(R.id.animIv);
                    AnimationDrawable vipDrawable = (AnimationDrawable) animIv.getDrawable();
                    vipDrawable.start();

                    dialog.setActionListener(new ConnectWifiDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming loads the "login_reward" ad, and only a finished ad sends
                            // the sign-in request.
                            AdDialogHelper.loadAd(activityRef.get(), "login_reward", this::requestSignIn);
                        }

                        private void requestSignIn(boolean finished) {
                            if (finished) {
                                ApiClient.getInstance().getService().get(buildRequestParams(null)).enqueue(new RetrofitCallback<DrBaseDataModel<SingleModelInfo>>() {
                                    @Override
                                    public void onFailure(Call<DrBaseDataModel<SingleModelInfo>> call, Throwable t) {
                                        super.onFailure(call, t);
                                    }

                                    @Override
                                    protected void onError(Response<DrBaseDataModel<SingleModelInfo>> response) {
                                        super.onError(response);
                                    }

                                    @Override
                                    protected void onSuccess(Response<DrBaseDataModel<SingleModelInfo>> response) {
                                        // Status 0 with a model shows the coin popup; any other
                                        // status toasts the server message, and a missing body
                                        // toasts a fixed failure text.
                                        DrBaseDataModel<SingleModelInfo> drBaseDataModel = response.body();
                                        if (drBaseDataModel != null) {
                                            if (drBaseDataModel.status == 0 && drBaseDataModel.model != null) {
                                                AdDialogHelper.showPopWindow(activityRef.get(), notificationName, new QfqPopWindowModel().setRewardCount(drBaseDataModel.model.coin), null);
                                            } else {
                                                ToastUtil2.showToast(getApplicationContext(), drBaseDataModel.message);
                                            }
                                        } else {
                                            ToastUtil2.showToast(getApplicationContext(), "签到失败");
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Uses an empty object when given null, runs its text through BrowserLauncher.encodeParams,
     * parses the result as JSON and flattens it into a string map; on JSONException the map stays
     * empty, because putAll is the last step.
     */
    private HashMap<String, String> buildRequestParams(JSONObject assistJo) {
        HashMap<String, String> params = new HashMap<>();
        try {
            if (assistJo == null) {
                assistJo = new JSONObject();
            }
            params.putAll(JsonMapUtil.toMap(new JSONObject(BrowserLauncher.encodeParams(assistJo.toString()))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
