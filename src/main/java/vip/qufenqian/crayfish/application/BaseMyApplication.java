package vip.qufenqian.crayfish.application;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.apple.normal.NormalExManager;

import com.androidquery.callback.BitmapAjaxCallback;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.model.QfqTemplate;
import com.sensorsdata.analytics.android.sdk.util.DeviceUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import java.util.Collection;
import java.util.List;

import vip.qfq.common.my.R;
import api.ApiConfig;
import vip.qfq.component.QfqBaseApplication;
import vip.qfq.component.loader.QfqAdLoaderImpl;
import vip.qfq.component.loader.QfqDataLoaderImpl;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.sdk.QfqSdkConfig;
import vip.qfq.component.splash.QfqSplashConfig;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.daemon.QfqDaemon;
import vip.qfq.system.SystemManager;
import vip.qufenqian.common.ad.FullScreenVideoLoader;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.detect.DetectService;
import vip.qufenqian.crayfish.detect.DetectWindow;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.modules.MyQfqWebModule;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.util.LocationUtil;
import vip.qufenqian.crayfish.webbridge.FlagHolder;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.network.traffic.TrafficMonitor;
import vip.qufenqian.crayfish.notification.AlarmReceiverService;
import vip.qufenqian.crayfish.screen.UnlockNotifyActivity;
import vip.qufenqian.crayfish.util.ActivityLauncher;

public abstract class BaseMyApplication extends QfqBaseApplication {

    public static String wechatAppId = "";
    public static final boolean DEBUG = false;
    public static String defaultText = "";
    protected boolean isMainProcess = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.setApplication(this);
        ApiConfig.setDebug(DEBUG);
        isMainProcess = getPackageName().equals(QfqSystemUtil.getProcessName(getApplicationContext()));
        createNotificationChannels();
        if (isMainProcess) {
            QfqManager.getInstance().addCallback(this::onSdkReady);
            SystemManager.getInstance().init(this);
            ConnectivityMonitor.getInstance().register(this);
            LocationMonitor.getInstance().init(this);
            TrafficMonitor.getInstance().start(this);
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LocationMonitor.getInstance().setMonitorOn(LocationUtil.isLocationEnabled(context));
                }
            }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    /**
     * SDK初始化完成
     * @param isSuccess 是否初始化成功
     */
    private void onSdkReady(boolean isSuccess) {
        // Native reward tabs load their data once the user is in (sticky, so later tabs too).
        FlagHolder loggedIn = new FlagHolder();
        loggedIn.enabled = isSuccess;
        EventBus.getDefault().postSticky(loggedIn);
        if (isSuccess) {
            // 1.初始化SDK模块
            if (BrowserLauncher.getSdkStatus() > 0) {
                NormalExManager.getInstance().init(this);
                NormalExManager.getInstance().setAdLoader(new QfqAdLoaderImpl());
                NormalExManager.getInstance().setDataLoader(new QfqDataLoaderImpl());
                try {
                    NormalExManager.getInstance().scheduleMyPop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 2.读取模板(包含微信appId)
            QfqTemplate template = QfqModuleManager.getInstance().getTemplate(getApplicationContext());
            if (template != null) {
                wechatAppId = template.getWeChatAppID();
            }
            // 3.启动保活和定时通知
            if (AdSwitch.getInstance().isEnabled()) {
                startKeepLive();
                AlarmReceiverService.scheduleAutoNotification(this);
            }
        }
    }

    @Override
    protected QfqSdkConfig createQfqSdkConfig() {
        return new QfqSdkConfig
                .Builder()
                .setAppId("YOUR_APP_ID")
                .setMd5("YOUR_MD5")
                .setUmengSecret("YOUR_UMENG_SECRET")
                .setDebug(DEBUG)
                .build();
    }

    @Override
    protected Collection<String> getWhiteList() {
        List<String> whiteList = new ArrayList<>();
        whiteList.add(FullScreenVideoLoader.class.getName());
        whiteList.add(UnlockNotifyActivity.class.getName());
        whiteList.add(DetectWindow.class.getName());
        whiteList.addAll(NormalExManager.getInstance().getWhiteList());
        return whiteList;
    }

    @Override
    protected QfqSplashConfig getSplashConfig() {
        return new QfqSplashConfig("正在初始化资源…%d%%", null, null);
    }

    @Override
    protected QfqModuleManager.QfqModuleCreator getQfqModuleCreator() {
        return new QfqModuleManager.QfqModuleCreator() {
            @Override
            public IQfqModule create(String name) {
                if (BottomTabEnum.qfq_web_netflow.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_walk.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_job.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_idiom.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_scrapcard.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_lucky_turntable.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_lucky_packet.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_draw_packet.name().equalsIgnoreCase(name)
                        || BottomTabEnum.qfq_web_withdraw.name().equalsIgnoreCase(name)) {
                    return new MyQfqWebModule(name);
                }
                return null;
            }

            @Override
            public int getReviewResId() {
                return DEBUG ? R.raw.netflow_audit_test : R.raw.netflow_audit;
            }

            @Override
            public int getDefaultResId() {
                return DEBUG ? R.raw.netflow_default_test : R.raw.netflow_default;
            }
        };
    }

    @Override
    protected int getWallpaperResId() {
        String manufacturer = DeviceUtils.getManufacturer().toLowerCase();
        switch (manufacturer) {
            case "xiaomi":
                return vip.qufenqian.redpacket.R.drawable.bg_wallpaper_xiaomi;
            case "vivo":
                return vip.qufenqian.redpacket.R.drawable.bg_wallpaper_vivo;
            default:
                return vip.qufenqian.redpacket.R.drawable.bg_wallpaper;
        }
    }

    @Override
    protected Class<? extends Activity> getSetWallpaperSuccessPage() {
        return MainActivity.class;
    }

    protected void createNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel("netflow", "消息通知", NotificationManager.IMPORTANCE_HIGH, false, false, false);
                createChannel("update", "更新推送", NotificationManager.IMPORTANCE_HIGH, false, false, false);
                createChannel("common", "消息通知", NotificationManager.IMPORTANCE_HIGH, false, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createChannel(String channelId, String channelName, int importance, boolean enableLights, boolean enableVibration, boolean enablePlaySound) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(enableLights);
        notificationChannel.enableVibration(enableVibration);
        if (!enablePlaySound) {
            notificationChannel.setSound(null, null);
        }
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapAjaxCallback.clearCache();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        QfqDaemon.setCallback(this::startDetectService);
    }

    private void startDetectService() {
        startService(new Intent(this, DetectService.class));
    }

    private void startKeepLive() {
        String notificationTitle = getResources().getString(vip.qufenqian.redpacket.R.string.keeplive_notify_title);
        String notificationContent = getResources().getString(vip.qufenqian.redpacket.R.string.keeplive_notify_content);
        AppUtils.keepLiveEnabled = !TextUtils.isEmpty(notificationTitle);
        if (!AppUtils.keepLiveEnabled) {
            return;
        }
        ForegroundNotification notification = new ForegroundNotification(notificationTitle, notificationContent, vip.qufenqian.redpacket.R.drawable.netflow_notification_small, (context, intent) -> {
            openMainActivity(context, intent);
        });
        KeepLive.startWork(this, KeepLive.RunMode.ENERGY, notification, new KeepLiveService() {
            @Override
            public void onWorking() {

            }

            @Override
            public void onStop() {

            }
        });
    }

    private static void openMainActivity(Context context, Intent intent) {
        ActivityLauncher.relaunchApp(context, MainActivity.class);
    }
}
