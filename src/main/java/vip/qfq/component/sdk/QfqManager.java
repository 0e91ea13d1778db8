/*
 * Drives SDK start-up in the app's main process. init stores the config and registers an
 * InitListener, and it starts SdkBootstrap only when the storage-permission flag is set; initSdk
 * then passes InitParams and that flag to SdkCore.init. On success the listener sets up Umeng,
 * logs in with or without a cached WeChat openid, and registers a mini-program launcher. The login
 * outcome goes through notifySdkInitResult to callbacks queued by addCallback. The singleton holds
 * the shared state (config, listener, initSuccess, currStep, permissionFlag), so init must run
 * before initSdk or reloadSdk, which throw when the listener is missing.
 */
package vip.qfq.component.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.inner.SdkBootstrap;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.model.QfqTemplate;
import com.evtaza.sdk.tool.model.QfqUserInfo;
import com.evtaza.sdk.tool.InitListener;
import com.evtaza.sdk.tool.InitParams;
import com.evtaza.sdk.tool.LoginListeners;
import com.evtaza.sdk.tool.SdkCore;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.R;
import vip.qfq.component.loader.QfqStatisticsLoaderImpl;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.scheme.QfqSchemeCallback;
import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.component.user.ApiAddress;
import vip.qfq.component.user.QfqUserManager;
import vip.qfq.component.util.QfqHttpUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqSystemUtil;

/**
 * SDK入口管理类
 */
public class QfqManager {
    private static final String TAG = QfqManager.class.getSimpleName();
    /**
     * Eager singleton created at class load; the private constructor keeps it the only instance.
     */
    private static final QfqManager INSTANCE = new QfqManager();
    /**
     * Static and empty until the first ON_START, so isAppForeground returns false before the
     * observer in attachToLifecycle first fires.
     */
    private static final MutableLiveData<Boolean> isForeground = new MutableLiveData<>();

    /**
     * SDK初始化结束后的回调列表
     */
    private final List<QfqSdkInitCallback> callbackList = new ArrayList<>();
    /**
     * SDK初始化结果 用于判断是否已经初始化,不为空代表已经初始化且结果有效
     */
    private Boolean initSuccess = null;
    /**
     * 配置信息
     */
    private QfqSdkConfig mConfig;
    /**
     * 回调
     */
    private InitListener mCallback;
    /**
     * 敏感权限开启标志
     */
    private boolean permissionFlag;
    /**
     * Set to 0 on SDK failure, 1 when no openid is cached, 3 by wechatLoginError and 4 just before
     * a login request; isWechatLoginingStep treats 1 to 3 as in progress.
     */
    private byte currStep = 0;
    /**
     * Never reset here, so bindWechatInfo retries a failed bind at most once per process.
     */
    private int retryBindWechatCount = 0;

    /**
     * Only stored and returned by this class; other code reads it through the getter.
     */
    private QfqSchemeCallback qfqSchemeCallback;

    private QfqManager() {
    }

    /**
     * @return sdk实例
     */
    public static QfqManager getInstance() {
        return INSTANCE;
    }

    /**
     * SDK初始化
     *
     * @param context 上下文
     * @param config  配置信息
     */
    public void init(final Application context, final QfqSdkConfig config) {
        // Set before the process check, so every process gets the statistics loader even though
        // only the main process continues.
        StatisticsEvent.setLoader(new QfqStatisticsLoaderImpl());

        // 只初始化主进程
        if (!QfqSystemUtil.isMainProcess(context)) {
            // Non-main processes leave mConfig and mCallback unset; initSdk and reloadSdk do their
            // own process check and also return early there.
            return;
        }

        // 必要参数
        if (config == null) {
            throw new IllegalArgumentException();
        }

        StatisticsEvent.event("app_init_w")
                .put("init_state_w", "主进程初始化")
                .report();

        // 监听前后台切换
        attachToLifecycle();

        // 缓存
        mConfig = config;
        // mConfig is the caller's object, so filling the app name from the app_name string
        // resource changes the caller's config too.
        if (TextUtils.isEmpty(config.getAppName())) {
            mConfig.setAppName(context.getString(R.string.app_name));
        }
        // Overwrites any channel already set; getAppChannel can still return a BrowserLauncher
        // channel in preference to this one.
        mConfig.setAppChannel(getChannelID(context));

        // 回调
        mCallback = new InitListener() {
            @Override
            public void onQfqInitSucceed() {
                // Success path order: Umeng first, then the login request, then the WeChat
                // launcher, which reads the WeChat app id from mConfig or the template.
                Log.d(TAG, "onQfqInitSucceed");

                BrowserLauncher.logEvent("AppInit", "sdk_success");

                // 初始化友盟
                initUmengSdk(context, config);

                // 登录
                if (mConfig.isWechatLogin()) {
                    wechatLoginAndBind(context);
                } else {
                    // Without WeChat login the step jumps straight to 4 and login runs with a null
                    // openid.
                    currStep = 4;
                    loggingIn(context, null);
                }

                // 初始化微信
                initWeChat(context);
            }

            @Override
            public void onQfqInitFailed(String errorMsg) {
                // Resets the step and reports false; queued callbacks are not cleared on failure,
                // so they also receive a later result.
                currStep = 0;
                Log.e(TAG, "onQfqInitFailed:[errorMsg=" + errorMsg + "]");
                notifySdkInitResult(false);
            }
        };
        // Computed once per init call and persisted by initPermissionFlag; initSdk and reloadSdk
        // read it.
        permissionFlag = initPermissionFlag(context);
        Log.i(TAG, "init:[permissionFlag=" + permissionFlag + "]");
        if (permissionFlag) {
            // Without the permission, bootstrap waits until reloadSdk starts it.
            SdkBootstrap.start();
        }

    }

    /**
     * 增加回调
     *
     * @param callback 回调
     */
    public void addCallback(QfqSdkInitCallback callback) {
        // A callback added after a result is known is called at once; on true it is not stored,
        // but on false it is also queued and hears the next result too.
        if (initSuccess != null) {
            callback.onResult(initSuccess);
            // 已经初始化成功
            if (initSuccess) {
                return;
            }
        }
        // Duplicates, judged by equals, are ignored, so one callback is notified once per result.
        if (!callbackList.contains(callback)) {
            Log.i(TAG, "addCallback:" + Thread.currentThread().getName());
            callbackList.add(callback);
        }
    }

    /**
     * 初始化SDK
     *
     * @param application 上下文
     */
    public void initSdk(final Application application) {
        // 只初始化主进程
        if (!QfqSystemUtil.isMainProcess(application)) {
            return;
        }
        // Only a finished success stops a second run; a pending (null) or failed state starts
        // SdkCore again.
        if (initSuccess != null && initSuccess) {
            return;
        }

        Log.d(TAG, "initSdk");

        // Requires init to have run in this process and set both fields.
        if (mConfig == null || mCallback == null) {
            throw new IllegalArgumentException();
        }

        // 初始化参数
        final InitParams params = new InitParams.Builder()
                // 必要配置
                .setAppId(mConfig.getAppId())
                .setAppName(mConfig.getAppName())
                .setChannel(mConfig.getAppChannel())
                .setVersion("2.2.7")
                .setPackageName(application.getPackageName())
                .setMd5(mConfig.getMd5())
                // 可选配置
                .setDebug(mConfig.isDebug())
                .build();
        // Marks the result as pending, so isSdkInitSuccess returns false and addCallback queues
        // until notifySdkInitResult runs.
        initSuccess = null;
        // The stored permission flag becomes SdkCore.init's boolean argument.
        if (!permissionFlag) {
            SdkCore.init(application, params, false, mCallback);
        } else {
            SdkCore.init(application, params, true, mCallback);
        }
    }

    /**
     * Only acts in the main process when the permission flag is still false and AdSwitch is
     * disabled. It then sets the flag, persists it so later initPermissionFlag calls return true
     * without checking, marks the result pending, restarts SdkCore with true and starts the
     * bootstrap that init skipped.
     */
    public void reloadSdk(Context context) {
        if (!QfqSystemUtil.isMainProcess(context)) {
            return;
        }
        if (permissionFlag) {
            return;
        }
        if (mCallback == null) {
            throw new IllegalArgumentException();
        }
        if (AdSwitch.getInstance().isEnabled()) {
            return;
        }
        Log.d(TAG, "reloadSdk");
        permissionFlag = true;
        QfqPreferencesUtil.putBoolean(context, "hasRequestPermission", true);
        initSuccess = null;
        SdkCore.restart(true, mCallback);
        SdkBootstrap.start();
    }

    public void wechatLoginError() {
        // Step 3 falls in the range isWechatLoginingStep reports, and the failure goes to every
        // queued callback.
        currStep = 3;
        notifySdkInitResult(false);
    }


    /**
     * 微信页面登录
     *
     * @param context 上下文
     */
    public void wechatLoginAndBind(Context context) {
        // An empty or missing "login_wx_openid" preference counts as a login failure with step 1;
        // otherwise login proceeds with that openid at step 4.
        String loginOpenId = QfqPreferencesUtil
                .getString(context, "login_wx_openid", "");
        if (TextUtils.isEmpty(loginOpenId)) {
            currStep = 1;
            // 登录失败
            notifySdkInitResult(false);
        } else {
            currStep = 4;
            loggingIn(context, loginOpenId);
        }
    }


    /**
     * 登录
     *
     * @param context 上下文
     * @param openId  微信openId，非微信登录时为null
     */
    private void loggingIn(Context context, String openId) {
        // An empty JSON object is passed as the login's extra data.
        final JSONObject object = new JSONObject();
        SdkCore.getLoginListeners().login(openId, object,
                new LoginListeners.LoginCallback() {
                    @Override
                    public void loginSucceed(QfqUserInfo user, String backData) {
                        // 绑定微信详情
                        if (mConfig.isWechatLogin()) {
                            // WeChat details are bound only when the config uses WeChat login.
                            bindWechatInfo(context);
                        }
                        SdkBootstrap.setRefresh(false);
                        BrowserLauncher.logEvent("AppInit", "login_success");
                        // backData is parsed into the component's own QfqUserInfo, not the SDK
                        // model in the parameter; the user is stored only when parsing yields a
                        // model, but success is reported either way.
                        QfqBaseDataModel<vip.qfq.component.user.QfqUserInfo> userData =
                                QfqStringUtil.fromJson(backData,
                                        new TypeToken<QfqBaseDataModel<vip.qfq.component.user.QfqUserInfo>>() {
                                        }.getType());
                        if (userData != null && userData.model != null) {
                            QfqUserManager.getInstance().setQfqUserInfo(userData.model);
                        }

                        // A true result also clears the callback list inside notifySdkInitResult.
                        notifySdkInitResult(true);
                    }

                    @Override
                    public void loginFailed(String errMsg) {
                        Log.e(TAG, "loginFailed:[errorMsg=" + errMsg + "]");
                        notifySdkInitResult(false);
                    }
                });
    }


    /**
     * 绑定微信详情
     */
    public void bindWechatInfo(Context context) {
        // Returns once a bind has been recorded, when no detail JSON is cached, or when that JSON
        // fails to parse.
        boolean isBind = QfqPreferencesUtil.getBoolean(context,
                "login_wx_info_detail_bind_success", false);
        if (isBind) {
            return;
        }
        String loginWeChatInfo = QfqPreferencesUtil
                .getString(context, "login_wx_info_detail");
        if (TextUtils.isEmpty(loginWeChatInfo)) {
            return;
        }
        JSONObject info = null;
        try {
            info = new JSONObject(loginWeChatInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (info == null) {
            return;
        }

        // optString gives an empty string and optInt gives 0 for missing keys, so partial WeChat
        // details still send every parameter; wechatId comes from getWechatAppId.
        QfqHttpUtil.post(ApiAddress.getQfqDataApi(), "share/bindwechat")
                .params("wechatId", getWechatAppId(context))
                .params("openId", info.optString("openid"))
                .params("unionId", info.optString("unionid"))
                .params("nickname", info.optString("nickname"))
                .params("sex", info.optInt("sex"))
                .params("province", info.optString("province"))
                .params("city", info.optString("city"))
                .params("headImgUrl", info.optString("headimgurl"))
                .params("country", info.optString("country"))
                .params("language", info.optString("language"))
                .send(new QfqHttpUtil.QfqHttpCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        QfqPreferencesUtil.putBoolean(context,
                                "login_wx_info_detail_bind_success", true);
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        // 该微信号已绑定，无需重复绑定
                        if ("该微信号已绑定，无需重复绑定".equals(errMsg)) {
                            QfqPreferencesUtil.putBoolean(context,
                                    "login_wx_info_detail_bind_success", true);
                        } else if (retryBindWechatCount == 0) {
                            retryBindWechatCount++;
                            // The retry re-reads the preferences, so a bind recorded in between
                            // makes it return early.
                            bindWechatInfo(context);
                        }
                    }
                });
    }


    /**
     * 绑定邀请码
     *
     * @param context 上下文
     */
    public void bindShareCode(Context context) {
        // 绑定邀请码
        final vip.qfq.component.user.QfqUserInfo userInfo = QfqUserManager.getInstance().getQfqUserInfo();
        // Needs init to have set mConfig. A request is sent only for a new member without a share
        // code when the config asks for share codes.
        if (mConfig.getNeedShareCode()
                && userInfo != null
                && userInfo.isNewMember
                && TextUtils.isEmpty(userInfo.shareCode)) {
            // An empty match from sharecodeMatch sends nothing.
            final String shareCode = QfqSystemUtil.sharecodeMatch(context);
            if (!TextUtils.isEmpty(shareCode)) {
                QfqHttpUtil.post(ApiAddress.getQfqDataApi(), "v1/bindsharecode")
                        .params("shareCode", shareCode)
                        .send(new QfqHttpUtil.QfqHttpCallback<JSONObject>(JSONObject.class) {
                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);
                                // 缓存邀请码
                                QfqUserManager.getInstance().getQfqUserInfo().shareCode = shareCode;
                            }
                        });
            }
        }
    }

    /**
     * 获取配置
     *
     * @return 配置
     */
    public QfqSdkConfig getConfig() {
        return mConfig;
    }

    /**
     * @return true 表示sdk已初始化；否则未初始化
     */
    public boolean isSdkInitSuccess() {
        // Both null (not started or pending) and false give false.
        return initSuccess != null && initSuccess;
    }

    public byte getCurrStep() {
        return currStep;
    }

    /**
     * 设置step
     *
     * @param step 当前步骤
     */
    public void setCurrStep(byte step) {
        this.currStep = step;
    }

    /**
     * 是否是微信登录正在进行中的步骤
     *
     * @return true 表示正在微信登录中
     */
    public boolean isWechatLoginingStep() {
        // Step 2 is never set in this class and can only come from setCurrStep.
        return currStep == 1 || currStep == 2 || currStep == 3;
    }


    public String getWechatAppId(Context context) {
        // If the config has no WeChat id, the template's id is used and cached in the config. With
        // no template the configured value is returned, possibly empty or null.
        String appId = mConfig.getWechatId();
        if (TextUtils.isEmpty(appId)) {
            final QfqTemplate template = QfqModuleManager.getInstance().getTemplate(context);
            if (template != null) {
                appId = template.getWeChatAppID();
                mConfig.setWechatId(appId);
            }
        }
        return appId;
    }

    private void notifySdkInitResult(boolean init) {
        // Stored before the callbacks run, so a callback that calls isSdkInitSuccess sees the new
        // result.
        initSuccess = init;
        Log.i(TAG, "notifySdkInitResult:[success=" + init + "]-" + Thread.currentThread().getName());
        for (QfqSdkInitCallback callback : callbackList) {
            callback.onResult(init);
        }
        if (init) {
            Log.i(TAG, "clear Callback:" + Thread.currentThread().getName());
            callbackList.clear();
        }
    }

    /**
     * 初始化微信
     *
     * @param context 上下文
     */
    private static void initWeChat(final Context context) {
        Log.d(TAG, "initWeChat");
        LoginListeners loginListeners = SdkCore.getLoginListeners();
        final String appId = getInstance().getWechatAppId(context);

        // The launcher is registered only for a non-empty app id; each launch creates an IWXAPI
        // and sends a release-type mini-program request.
        if (!TextUtils.isEmpty(appId)) {
            loginListeners.setMiniProgramLauncher((userName, path) -> {
                IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;
                req.path = path;
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
            });
        }
    }

    /**
     * 友盟统计
     *
     * @param context 上下文
     */
    private static void initUmengSdk(
            final Context context, QfqSdkConfig config) {
        Log.d(TAG, "initUmengSdk");
        String umengSecret = config.getUmengSecret();
        // Without a secret, Umeng is neither configured nor initialised.
        if (TextUtils.isEmpty(umengSecret)) {
            Log.w(TAG, "缺少友盟配置");
            return;
        }
        UMConfigure.setLogEnabled(config.isDebug());
        // The channel comes from config.getAppChannel, so a BrowserLauncher channel wins over the
        // one set in init.
        UMConfigure.init(context, null, config.getAppChannel(), UMConfigure.DEVICE_TYPE_PHONE, umengSecret);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 读写权限标志初始化
     *
     * @param context 上下文
     * @return true 开启 false 未开启
     */
    private static boolean initPermissionFlag(final Context context) {
        // 是否已经触发过请求权限
        boolean hasRequestPermission = QfqPreferencesUtil.getBoolean(context, "hasRequestPermission", false);
        // 有过触发
        if (hasRequestPermission) {
            return true;
        }
        // 检查是否有权限
        boolean hasPermission = checkPermission(context);
        // 记录状态
        QfqPreferencesUtil.putBoolean(context, "hasRequestPermission", hasPermission);
        return hasPermission;
    }

    /**
     * 检查是否有相应权限
     */
    private static boolean checkPermission(final Context mContext) {
        // 6.0以下则直接返回true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permissions start at API 23, so older devices count as granted.
            return true;
        }
        boolean isWritePermission = mContext.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean isReadPermission = mContext.checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Both read and write external storage must be granted.
        return isWritePermission && isReadPermission;
    }

    /**
     * 获取打包商城渠道id
     *
     * @param context 上下文
     * @return 渠道id
     */
    private static String getChannelID(final Context context) {
        String umengChannel = getUmengChannelID(context);
        // Only the Umeng value "0" triggers the HumeSDK lookup; if HumeSDK returns empty, "0" is
        // kept.
        if ("0".equals(umengChannel)) {
            String humeChannel = HumeSDK.getChannel(context);
            if (!TextUtils.isEmpty(humeChannel)) {
                umengChannel = humeChannel;
            }
        }
        return umengChannel;
    }

    /**
     * 获取友盟的渠道标识信息
     *
     * @param context Context
     * @return 渠道
     */
    private static String getUmengChannelID(final Context context) {
        String channel;
        try {
            // String.valueOf turns a missing UMENG_CHANNEL key into the string "null". A missing
            // metaData bundle throws, is caught, and returns null.
            channel = String.valueOf(context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL"));
        } catch (Exception e) {
            Log.w(TAG, "获取友盟渠道失败:" + e.getMessage());
            channel = null;
        }
        return channel;
    }

    /**
     * 附加到监听
     */
    private void attachToLifecycle() {
        // Each init call adds another observer; ProcessLifecycleOwner sends app-wide ON_START and
        // ON_STOP on the main thread, which setValue requires.
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(new LifecycleObserver() {

                    @OnLifecycleEvent(Lifecycle.Event.ON_START)
                    void onForeground() {
                        isForeground.setValue(true);
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                    void onBackground() {
                        isForeground.setValue(false);
                    }
                });
    }

    public static boolean isAppForeground() {
        final Boolean result = isForeground.getValue();
        // Null before the first ON_START counts as background.
        return result != null && result.booleanValue();
    }

    /**
     * Exposed as read-only LiveData so observers can react to foreground changes.
     */
    public static LiveData<Boolean> isForeground() {
        return isForeground;
    }


    public QfqSchemeCallback getQfqSchemeCallback() {
        return qfqSchemeCallback;
    }

    public void setQfqSchemeCallback(QfqSchemeCallback qfqSchemeCallback) {
        this.qfqSchemeCallback = qfqSchemeCallback;
    }
}
