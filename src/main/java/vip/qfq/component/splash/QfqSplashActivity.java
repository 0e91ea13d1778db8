/*
 * Runs the launch screen. Once the privacy screen has been shown, it first requests storage and
 * phone-state permissions. It then asks QfqManager to initialise or reload the SDK while a timed
 * progress bar runs, and on a successful init callback it hands the container to QfqSplashManager
 * to load the splash ad, finishing when the ad ends. Each time the progress animation ends without
 * success or cancel, initialisation is retried; the third timeout shows a tap-to-retry message
 * instead. A WeChat login button drives a second path through QfqManager's step value and shares
 * the same progress bar, while permission results, dialog choices and onResume all re-enter
 * initSplash.
 */
package vip.qfq.component.splash;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evtaza.sdk.tool.inner.PopupHelper;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.common.stats.StatisticsSession;
import vip.qfq.component.R;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.sdk.QfqSdkInitCallback;
import vip.qfq.component.util.QfqInitHelper;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStatisticsUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.util.QfqToastUtil;
import vip.qfq.component.util.StatusBarUtil;
import vip.qfq.component.wx.QfqWxEntry;

/**
 * @Description: sdk启动时展示页
 */
public class QfqSplashActivity extends AppCompatActivity {

    private static final String TAG = "QfqSplashActivity";
    /**
     * Request code shared by requestPermissions, onRequestPermissionsResult and onActivityResult;
     * results with any other code are ignored.
     */
    private static final int PERMISSION_REQ_CODE = 70;

    private ViewGroup container;
    private ImageView btnWxLogin;
    private ValueAnimator progressAnim;
    /**
     * Set by onAnimationCancel and cleared right after each start(). ValueAnimator.cancel also
     * fires onAnimationEnd, so this flag is how the end listener tells a cancel apart from a
     * timeout.
     */
    private boolean isCancel;
    /**
     * Ad code from the "code" extra, or "splash" when it is absent or empty. Only "splash" shows
     * the progress bar in initSplash and keeps the container's padding in startSplash.
     */
    private String mSplashCode;
    /**
     * Set by the tap-to-retry handler and cleared in initSplash; it forces initSdk instead of
     * reloadSdk for that one call.
     */
    private boolean retryInit;
    /**
     * Registered with QfqManager at most once per activity, so retries and timeouts reuse it
     * instead of adding duplicate callbacks.
     */
    private QfqSdkInitCallback mCallback;
    private QfqPermissionDialog permissionDialog;
    /**
     * When true, the permission dialog's confirm button opens the system app settings instead of
     * asking for permissions again.
     */
    private boolean toPermissionCenter;
    private boolean reinitialize; // 是否需要重新初始化
    /**
     * Number of animation timeouts so far. Any nonzero value selects initSdk and the reload tip
     * text.
     */
    private int reloadSplashTimes; // 重新加载次数
    
    private View llProgressContainer;
    private ProgressBar pbSplash;
    private TextView tvStatus;
    
    /**
     * Set only by the success callback; once true, an animation end no longer triggers a retry.
     */
    private boolean isSdkInitSuccess = false; // sdk是否成功初始化

    /**
     * True from onCreate until onDestroy; it is static so it can be read without an instance.
     */
    public static boolean isOnCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.fixedWindow(this);//沉浸式
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        setContentView(R.layout.activity_qfq_splash);
        StatisticsEvent.of("app_init_w").put("init_state_w", "启动页展示").send();
        container = findViewById(R.id.splash_container);
        llProgressContainer = findViewById(R.id.ll_progress_container);
        pbSplash = findViewById(R.id.pb_splash);
        tvStatus = findViewById(R.id.tv_status);
        btnWxLogin = findViewById(R.id.btn_wx_login);
        // A tap while the step is already 2 is ignored. Every exit path of this handler calls the
        // click-tracking helper.
        btnWxLogin.setOnClickListener(view -> {
            if (QfqManager.getInstance().getCurrStep() == 2) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            StatisticsEvent.of("wechatLogin").put("login_state", "登陆点击").send();
            // The step is set to 2 before the checks, so a missing app id or a null API object is
            // reported through QfqManager.wechatLoginError rather than silently dropped.
            QfqManager.getInstance().setCurrStep((byte) 2);
            if (TextUtils.isEmpty(QfqManager.getInstance().getWechatAppId(getApplicationContext()))) {
                QfqManager.getInstance().wechatLoginError();
                QfqToastUtil.show(getApplicationContext(), "请联系客服绑定微信APPId");
                StatisticsEvent.of("wechatLogin").put("login_state", "登陆取消,缺少APPID").send();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            
            if (QfqWxEntry.getWXApi(getApplicationContext(), QfqManager.getInstance().getWechatAppId(getApplicationContext())) == null) {
                QfqManager.getInstance().wechatLoginError();
                StatisticsEvent.of("wechatLogin").put("login_state", "登陆取消,没有微信").send();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // The button is hidden while authorisation is pending. A running animation is reused
            // rather than restarted, and its text switches to the WeChat login wording because
            // isWechatLoginingStep is read on every frame.
            btnWxLogin.setVisibility(View.GONE);
            QfqWxEntry.sendAuth(getApplicationContext(), QfqManager.getInstance().getWechatAppId(getApplicationContext()));
            if (progressAnim == null || !progressAnim.isRunning()) {
                startProgressAnimation();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        if(QfqManager.getInstance().getConfig().isWechatLogin()) {
            findViewById(R.id.iv_splash_top).setPadding(0, 0, 0, 0);
            findViewById(R.id.splash_container).setPadding(0, 0, 0, 0);
        }

        Intent intent = getIntent();
        if (intent != null) {
            mSplashCode = intent.getStringExtra("code");
        }
        if (TextUtils.isEmpty(mSplashCode)) {
            // 默认广告
            mSplashCode = "splash";
        }
        
        // If the privacy screen has not been shown, nothing starts here; onResume only restarts
        // the flow when reinitialize is set.
        if (QfqPrivacyActivity.hasShow(this)) {
            initSplash(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reinitialize is set when the user is sent to the system settings, so returning to this
        // screen re-runs the permission check.
        if (reinitialize) {
            reinitialize = false;
            initSplash(true);
        }
    }

    /**
     * 初始化启动页
     *
     * @param checkPerms 是否检测权限
     */
    private void initSplash(boolean checkPerms) {
        Log.d(TAG, "initSplash");

        QfqInitHelper.initSensor(getApplication());

        // checkPerms is false only after non-mandatory permission results, so permissions that
        // were just denied are not requested again in a loop.
        if (checkPerms) {
            String[] permissions = checkPermission();
            // 需要等待权限回调结果
            if (permissions != null) {
                Log.i(TAG, "initSplash[permissions=" + Arrays.toString(permissions) + "]");
                // Storage is requested as a pair, so this flag reports the storage popup once
                // rather than twice.
                boolean reportStorage = false;
                for (String permission : permissions) {
                    if (!reportStorage
                            && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))) {
                        BrowserLauncher.report("ReadExternalStoragePopWindow", "show");
                        QfqStatisticsUtil.popupShow("存储权限");
                        reportStorage = true;
                    }
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        BrowserLauncher.report("ReadPhoneStatePopWindow", "show");
                        QfqStatisticsUtil.popupShow("读手机信息权限");
                    }
                }
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
                // Returns to wait for onRequestPermissionsResult, which calls initSplash again.
                return;
            }
        }
        
        if ("splash".equals(mSplashCode)) {
            startProgressAnimation(); // 加载提示动画
        }

        if (mCallback == null) {
            mCallback = success -> {
                if (success) {
                    isSdkInitSuccess = true;
                    startSplash();
                    // 激活成功后再绑定分享码
                    QfqManager.getInstance().bindShareCode(getApplicationContext());
                } else {
                    // On failure during the WeChat step, the progress bar is hidden and the login
                    // button is shown again. Otherwise the button stays hidden.
                    if (QfqManager.getInstance().isWechatLoginingStep()) {
                        stopProgressAnimation();
                        if (3 == QfqManager.getInstance().getCurrStep()) {
                            wechatLoginError();
                        }
                        btnWxLogin.setVisibility(View.VISIBLE);
                    } else {
                        btnWxLogin.setVisibility(View.GONE);
                    }
                }
            };
            QfqManager.getInstance().addCallback(mCallback);
        }
        // On first launch, retryInit is false and the count is 0, so reloadSdk runs (unless a
        // WeChat login is in progress). After one timeout the count is 1, so initSdk runs instead.
        if (retryInit || reloadSplashTimes > 0) {
            retryInit = false;
            QfqManager.getInstance().initSdk(getApplication());
        } else if (!QfqManager.getInstance().isWechatLoginingStep()) {
            QfqManager.getInstance().reloadSdk(this);
        }
    }

    /**
     * 开始加载动画
     */
    private void startProgressAnimation() {
        // Cancelling the old animation fires its cancel and end callbacks while isCancel becomes
        // true, so the old run does not trigger a retry.
        if (progressAnim != null) {
            progressAnim.cancel();
            progressAnim = null;
        }
        // Progress runs from 1 to 99 and never reaches 100 here; only wechatLoginError sets 100.
        progressAnim = ValueAnimator.ofInt(1, 99);
        final QfqSplashConfig config = QfqSplashManager.getInstance().getConfig();

        llProgressContainer.setVisibility(View.VISIBLE);
        progressAnim.addUpdateListener(animation -> {
            int progress = (Integer) animation.getAnimatedValue();
            pbSplash.setProgress(progress);
            String title;
            if (QfqManager.getInstance().isWechatLoginingStep()) {
                title = String.format("微信登录中…%d%%", progress);
            } else if (reloadSplashTimes > 0) {
                // A custom reload pattern receives two ints: the attempt count, then the progress.
                // Any exception, whether from a bad pattern or a null config, falls back to the
                // built-in text.
                try {
                    title = String.format(Locale.getDefault(),
                            TextUtils.isEmpty(config.getReloadSplashTips()) ? "正在重试加载第%d次…%d%%" : config.getReloadSplashTips(), reloadSplashTimes, progress);
                } catch (Exception e) {
                    title = String.format(Locale.getDefault(), "正在重试加载第%d次…%d%%", reloadSplashTimes, progress);
                }
            } else {
                // A custom load pattern receives only the progress value. A missing argument or a
                // null config lands in the catch and uses the default text.
                try {
                    title = String.format(Locale.getDefault(),
                            TextUtils.isEmpty(config.getLoadSplashTips()) ? "正在加载资源…%d%%" : config.getLoadSplashTips(), progress);
                } catch (Exception e) {
                    title = String.format(Locale.getDefault(), "正在加载资源…%d%%", progress);
                }
            }
            tvStatus.setText(title);
        });
        progressAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                isCancel = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (QfqManager.getInstance().isWechatLoginingStep()) {
                    wechatLoginError();
                } else if (!isCancel && !isSdkInitSuccess) {
                    // Trace: the first timeout moves the count from 0 to 1 and retries, the second
                    // moves it to 2 and retries, and the third finds 2 and shows the error.
                    if (reloadSplashTimes == 2) {  // 加载超时+1=3
                        sdkInitError();
                    } else {
                        reloadSplashTimes++;
                        // 动画超时后继续初始化sdk
                        initSplash(true);
                    }
                }
            }
        });
        progressAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        long loadSplashTimeout;
        // A null config or a timeout of zero or less gives 8000 ms for the 1 to 99 sweep.
        if(config == null || config.getLoadSplashTimeout() <= 0) {
            loadSplashTimeout = 8000;
        } else {
            loadSplashTimeout = config.getLoadSplashTimeout();
        }
        progressAnim.setDuration(loadSplashTimeout);

        // 统计埋点
        StatisticsSession.begin();
        progressAnim.start();
        // Cleared after start() so this run's natural end counts as a timeout; the earlier cancel
        // has already set the flag to true.
        isCancel = false;
    }

    /**
     * Stops the bar, shows the configured error text (or the default), and arms a tap-to-retry on
     * the progress area.
     */
    private void sdkInitError() {
        if (progressAnim != null && progressAnim.isRunning()) {
            progressAnim.cancel();
        }
        String title;
        String sdkInitError = QfqSplashManager.getInstance().getConfig().getLoadSplashErrorTips();
        if (TextUtils.isEmpty(sdkInitError)) {
            title = "加载失败，点击重试";
        } else {
            title = sdkInitError;
        }
        tvStatus.setText(title);
        // The listener removes itself, so one tap gives exactly one retry, and retryInit forces
        // initSdk. reloadSplashTimes stays at 2, so the next timeout goes straight back to this
        // error.
        llProgressContainer.setOnClickListener(v -> {
            llProgressContainer.setOnClickListener(null);
            Log.i(TAG, "click retry");
            retryInit = true;
            initSplash(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Acts only when the step is 3: it stops the animation, fills the bar and shows the retry
     * text.
     */
    private void wechatLoginError() {
        if (QfqManager.getInstance().getCurrStep() != 3) {
            return;
        }
        if (progressAnim != null && progressAnim.isRunning()) {
            progressAnim.cancel();
        }
        pbSplash.setProgress(100);
        tvStatus.setText("微信登录失败, 点击重试");
    }
    
    /**
     * Hides the whole progress area as well as cancelling, which is why ad display and failed
     * WeChat login both use it.
     */
    private void stopProgressAnimation() {
        if (progressAnim != null && progressAnim.isRunning()) {
            progressAnim.cancel();
        }
        llProgressContainer.setVisibility(View.GONE);
    }

    private void startSplash() {
        Log.d(TAG, "startSplash");
        // Any ad code other than the default gets the container padding removed before the ad
        // loads.
        if(!"splash".equals(mSplashCode)) {
            container.setPadding(0, 0, 0, 0);
        }
        // 注册广告事件回调
        QfqSplashManager.getInstance().registerQfqSplashCallback(new QfqSplashCallback() {
            @Override
            public void onAdShow(String placementId) {
                stopProgressAnimation();
            }

            @Override
            public void onAdFinished(int finishType) {
                // The activity closes with a fade whenever the ad reports it has finished,
                // whatever the finish type.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // 加载开屏广告
        QfqSplashManager.getInstance().loadSplash(this, container, mSplashCode);
    }
    
    /**
     * Returns null when nothing needs requesting, never an empty array.
     */
    private String[] checkPermission() {
        Log.d(TAG, "checkPermission");

        List<String> requestGo = new ArrayList<>();
        // If either storage permission is needed, both are requested together.
        if (shouldRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || shouldRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestGo.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestGo.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Phone state is only requested when QfqSystemUtil.isAtLeastQ() is false.
        if (!QfqSystemUtil.isAtLeastQ() && shouldRequestPermission(Manifest.permission.READ_PHONE_STATE)) {
            requestGo.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!requestGo.isEmpty()) {
            return requestGo.toArray(new String[0]);
        }
        return null;
    }

    private boolean shouldRequestPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 6.0以下没有动态权限
            return false;
        }
        // 如果权限已请求过且被拒绝, 则再次启动APP时 使用默认的方式调用系统弹框后会直接进入拒绝回调
        String key = Manifest.permission.READ_PHONE_STATE.equals(permission) ? "request_phone_permission" : "request_storage_permission";
        // The flag is written in onRequestPermissionsResult. On the very first request the
        // rationale is also false, but the flag is still unset, so the request goes ahead. A
        // mandatory permission stays needed, so its denial leads to the settings guidance.
        if (!QfqSplashManager.getInstance().getConfig().isNeedPermission()
                && QfqPreferencesUtil.getBoolean(this, key, false)
                && !shouldShowRequestPermissionRationale(permission)) {
            return false;
        }

        // Otherwise the permission is requested whenever it is not yet granted.
        return checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult[requestCode=" + requestCode + ", resultCode=" + resultCode + "]");
        // A cancelled result exits the app; an OK result restarts the splash with a fresh
        // permission check.
        if (requestCode == PERMISSION_REQ_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                exitApp();
            } else if (resultCode == Activity.RESULT_OK) {
                initSplash(true);
            }
        }
    }
    
    /**
     * Broadcasts the "EXIT_APP" action so other screens can close, then finishes this one.
     */
    private void exitApp() {
        // 通知首页退出
        Intent intent = new Intent("EXIT_APP");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Android 6.0以上动态权限(READ_PHONE_STATE/WRITE_EXTERNAL_STORAGE)处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQ_CODE) {
            return;
        }
        // 关闭权限申请弹框
        PopupHelper.dismiss();
        if (permissions.length != 0) {
            boolean reportStorage = false;
            // These writes set the flags that shouldRequestPermission reads. Only the first
            // storage entry's grant state is recorded and reported.
            for (int index = 0; index < permissions.length; index++) {
                boolean isGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[index])) {
                    // phone状态已请求
                    QfqPreferencesUtil.putBoolean(this, "request_phone_permission", true);
                    BrowserLauncher.report("ReadPhoneStatePopWindow", isGranted ? "click_allow" : "click_deny");
                    QfqStatisticsUtil.popupClick("读手机信息权限", isGranted);
                }
                
                if (!reportStorage
                        && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[index]) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[index]))) {
                    // storage状态已请求
                    QfqPreferencesUtil.putBoolean(this, "request_storage_permission", true);
                    BrowserLauncher.report("ReadExternalStoragePopWindow", isGranted ? "click_allow" : "click_deny");
                    QfqStatisticsUtil.popupClick("存储权限", isGranted);
                    reportStorage = true;
                }
            }

            // 不强制要求权限时直接继续初始化
            if (!QfqSplashManager.getInstance().getConfig().isNeedPermission()) {
                // 记录被拒绝的权限
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                            AdSwitch.getInstance().setStorageGranted(false);
                        }
                    }
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                            AdSwitch.getInstance().setPhoneStateGranted(false);
                        }
                    }
                }
                initSplash(false);
                return;
            }

            // 用户点拒绝权限, 且勾选不再提醒时, 再次打开引导页后直接提示跳转到系统设置页
            String[] tempPermissions = checkPermission();
            if (tempPermissions == null || tempPermissions.length == 0) {
                initSplash(true);
                return;
            } else {
                // If every missing permission also has no rationale to show, asking again would be
                // refused at once, so the dialog is switched to open the app settings instead.
                int count = 0;
                // 检测不再提醒字段
                for (String permission : tempPermissions) {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission))) {
                        ++count;
                    }
                }
                if (count == tempPermissions.length) {
                    toPermissionCenter = true;
                }
            }
            showPermissionDialog();
        }
    }

    /**
     * The dialog is built once and reused. Its listener reads toPermissionCenter when confirm is
     * pressed, not when the dialog is built.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new QfqPermissionDialog();
            permissionDialog.setConfirmListener(new QfqPermissionDialog.ConfirmListener() {
                @Override
                public void onConfirmed() {
                    if (toPermissionCenter) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);

                        // 打开新页面，UI不可见，需要重新检测权限
                        reinitialize = true;
                    } else {
                        initSplash(true);
                    }
                }

                @Override
                public void onCancel() {
                    exitApp();
                }
            });
            // The dialog cannot be dismissed without a choice; cancel exits the app.
            permissionDialog.setCancelable(false);
        }
        permissionDialog.show(getSupportFragmentManager(), "PermissionDialog");
    }

    @Override
    protected void onDestroy() {
        isOnCreate = false;
        // Cancelling here marks isCancel, so the end listener does not retry after the activity is
        // gone.
        stopProgressAnimation();
        super.onDestroy();
    }

    /**
     * Swallows the back key without calling super, so back never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }
}
