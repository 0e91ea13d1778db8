/*
 * Shows splash ads for the app, both at cold start and when the app returns to the foreground
 * after staying in the background too long. init loads the config in the main process only, then
 * watches process start and stop events to time how long the app was in the background.
 * startSplash either opens QfqSplashActivity directly or relaunches the app through its launch
 * intent. loadSplash then asks the ad loader to show an ad, with a fallback channel and a load
 * timer. Every outcome reaches the registered callbacks as a reason code: 0 skip, 1 loader
 * timeout, 2 error, 3 intercepted, 4 load timer expired.
 */
package vip.qfq.component.splash;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.evtaza.sdk.tool.AdManager;
import com.evtaza.sdk.tool.SplashAdLoader;
import com.evtaza.sdk.tool.activity.QfqNormalActivity;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.model.QfqAdSlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.splash.lifecycle.QfqProcessLifecycleOwner;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqSystemUtil;

public class QfqSplashManager {
	private static final String TAG = QfqSplashManager.class.getSimpleName();

	/**
	 * Eagerly created singleton, so config, callbacks, timer and background time are shared by
	 * every caller.
	 */
	private static final QfqSplashManager INSTANCE = new QfqSplashManager();

	/**
	 * Activity class names that suppress the background splash when one of them is the base
	 * activity of the current task; it starts with QfqNormalActivity.
	 */
	private static final Set<String> sWhiteList = new HashSet<String>() {
		{
			add(QfqNormalActivity.class.getName());
		}
	};

	/**
	 * Null or empty names are ignored.
	 */
	public static void addWhiteList(String cls) {
		if (TextUtils.isEmpty(cls)) {
			return;
		}
		sWhiteList.add(cls);
	}

	public static void addWhiteList(Collection<String> collection) {
		if (collection == null || collection.isEmpty()) {
			return;
		}
		sWhiteList.addAll(collection);
	}

	/**
	 * Returns the backing set itself, so changes made by callers change the filter used by
	 * startSplash.
	 */
	public static Set<String> getWhiteList() {
		return sWhiteList;
	}

	/**
	 * 默认的开屏广告Code
	 * 对应的是应用被切到后台后再回到前台展示的Splash2
	 */
	public static final String DEFAULT_BACKGROUND_SPLASH_CODE = "splash2";

	/**
	 * 默认的开屏广告Code(应用从冷启动后进入的Splash)
	 */
	public static final String DEFAULT_SPLASH_CODE = "splash";

	private QfqSplashManager() {
	}

	public static QfqSplashManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Same as init with no client config, so the stored config or the default one is used.
	 */
	public void init(Application application) {
		init(application, null);
	}

	/**
	 * 初始化
	 * @param application
	 */
	public void init(final Application application, QfqSplashConfig config) {
		// Other processes get no config and no observer, so config stays null there and
		// isBackgroundTimeout always returns false.
		if (!QfqSystemUtil.isMainProcess(application)) {
			return;
		}
		// Config must be set before the observer is added, because isBackgroundTimeout reads it on
		// the first ON_START.
		loadConfigFromLocal(application, config);
		QfqProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
			@OnLifecycleEvent(Lifecycle.Event.ON_START)
			void onForeground() {
				Log.d(TAG, "onForeground");
				// The background splash needs both a successful SDK init and an expired background
				// timeout.
				if (QfqManager.getInstance().isSdkInitSuccess() && isBackgroundTimeout()) {
					startSplash(application, DEFAULT_BACKGROUND_SPLASH_CODE);
				}
                // The reset runs after the check, so the next ON_START without a preceding ON_STOP
                // is never treated as a timeout.
                backgroundTime = 0;
			}

			@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
			void onBackground() {
				Log.d(TAG, "onBackground");
			    // nanoTime is monotonic, so changes to the wall clock do not affect the measured
			    // background time.
			    backgroundTime = System.nanoTime();
			}
		});
	}

	/**
	 * Zero means no background period has been recorded since the last foreground.
	 */
	private long backgroundTime;
	public boolean isBackgroundTimeout() {
	    if (config == null || !config.isSupportTimeoutStarted()) {
	        return false;
        }
	    if (backgroundTime == 0) {
	        return false;
        }
	    // Converts nanoseconds to milliseconds. Example: 5 s in the background gives 5000, which
	    // is greater than a maxTimeout of 3000, so the result is true; exactly 3000 would be
	    // false.
	    return (System.nanoTime() - backgroundTime) / 1000000 > config.getMaxTimeout();
    }

	// --------------------------------------------------------------------------------
	//                                   应用拦截
	// --------------------------------------------------------------------------------

	private QfqSplashIntercept intercept;

	/**
	 * 设置开屏广告拦截器
	 * @param intercept
	 */
	public void setIntercept(QfqSplashIntercept intercept) {
		this.intercept = intercept;
	}

	/**
	 * 获取开屏广告拦截器
	 * @return 拦截器
	 */
	public QfqSplashIntercept getIntercept() {
		return this.intercept;
	}

	// --------------------------------------------------------------------------------
	//                                   应用配置
	// --------------------------------------------------------------------------------

	private QfqSplashConfig config;

	private static final String QFQ_SPLASH_CONFIG_KEY = "qfq_splash_config";

	/**
	 * Precedence is stored JSON first, then the client config, then a new default QfqSplashConfig,
	 * so config is never null after this runs.
	 */
	private void loadConfigFromLocal(Context context, QfqSplashConfig clientConfig) {
		Log.d(TAG, "从缓存中获取配置");
		String json = QfqPreferencesUtil.getString(context, QFQ_SPLASH_CONFIG_KEY);
		QfqSplashConfig localConfig = QfqStringUtil.fromJson(json, QfqSplashConfig.class);
		if (localConfig != null) {
			clientConfig = localConfig;
		} else {
			Log.d(TAG, "缓存中没有配置，使用用户设置的配置");
		}
		if (clientConfig == null) {
			Log.d(TAG, "用户没有设置配置，使用默认配置");
			clientConfig = new QfqSplashConfig();
		}
		config = clientConfig;
	}

	public QfqSplashConfig getConfig() {
		return config;
	}

	// --------------------------------------------------------------------------------
	//                                   广告结果监听
	// --------------------------------------------------------------------------------

	private final List<QfqSplashCallback> callbackList = new ArrayList<>();

	/**
	 * Duplicates are rejected by equals. A callback stays registered only until its first
	 * onAdFinished.
	 */
	public void registerQfqSplashCallback(QfqSplashCallback callback) {
		if (callback == null) {
			return;
		}
		if (callbackList.contains(callback)) {
			return;
		}
		Log.d(TAG, "registerQfqSplashCallback");
		callbackList.add(callback);
	}

	// --------------------------------------------------------------------------------
	//                                   外部开屏方法
	// --------------------------------------------------------------------------------

	/**
	 * 开始展示开屏广告
	 * @param context 上下文
	 */
	public static void startSplash(Context context) {
		startSplash(context, null);
	}

	/**
	 * 启动开屏广告
	 * 此方法会发送一个Intent来启动Splash
	 *
	 * @param context    上下文
	 * @param code       广告代码位id
	 */
	public static void startSplash(Context context, String code) {
		Log.d(TAG, "startSplash:" + code);
		// Only the background code is filtered by the whitelist; cold-start and custom codes are
		// never suppressed here.
		if (DEFAULT_BACKGROUND_SPLASH_CODE.equals(code)) {
            ComponentName base = QfqActivityUtil.getBaseComponentName(context);
            if (base != null && sWhiteList.contains(base.getClassName())) {
                return;
            }
        }
		QfqSplashIntercept intercept = getInstance().getIntercept();
		// A refused start still finishes pending callbacks, with reason 3.
		if (intercept != null && !intercept.canStartSplash(code)) {
			Log.d(TAG, "splash intercepted");
			getInstance().notifyAdFinished(3);
			return;
		}
		// When checkAppTasks passes, the splash activity starts directly with the code extra;
		// otherwise the app is relaunched through its launch intent carrying the same extra.
		if (QfqSystemUtil.checkAppTasks(context)) {
			Bundle bundle = new Bundle();
			bundle.putString("code", code);

			Intent intent = new Intent(context, QfqSplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtras(bundle);
			QfqActivityUtil.startActivity(context, intent);
		} else {
			sendSplashIntent(context, code);
		}
		// Cancels the activity transition for the caller so the splash appears without animation.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(0, 0);
		}
	}

	/**
	 * Public loads always take the primary path; backup channels are reached only from onError.
	 */
	public void loadSplash(final AppCompatActivity activity, final ViewGroup container, final String code) {
		loadSplash(activity, container, code, null);
	}

	/**
	 * 开屏广告
	 *
	 * @param activity 上下文
	 * @param container 父布局
	 * @param code 广告位id
	 * @param backupChannel 备用渠道id
	 */
	private void loadSplash(final AppCompatActivity activity, final ViewGroup container, final String code, final String backupChannel) {
		Log.i(TAG, "loadSplash:[code=" + code + ", backupChannel=" + backupChannel + "]");

		// The requested ad size is fixed at 1080x1920.
		QfqAdSlot slot = new QfqAdSlot.Builder()
				.adCode(code)
				.adViewAcceptedSize(1080, 1920)
				.build();

		SplashAdLoader loader;
		final String finalStatisticsChannel;
        if (TextUtils.isEmpty(backupChannel)) {
			// A pending timer means a primary load is still running, so a second one is refused.
			// Backup loads skip this check and run under the timer already started.
			if (timeoutHandler.hasMessages(TIMEOUT_MSG)) {
				Log.w(TAG, "u can't load splash, because the splash is loading");
				return;
			}
			// Uses the configured timeout when it is positive, otherwise 8000 ms.
			long delay = 0;
			if (config != null && config.getLoadSplashTimeout() > 0) {
                delay = config.getLoadSplashTimeout();
            } else {
                delay = 8000;
            }
			timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, delay);
            Log.i("SPLASH_TEST", "timer start");
			BrowserLauncher.onEvent("AppStartSplashTimer", "start");
            loader = AdManager.getInstance().getDefaultLoader(slot, activity);
            finalStatisticsChannel = "default";
        } else {
            // backupChannel is the message2 text from the failed primary load.
            loader = AdManager.getInstance().getLoader(slot, backupChannel, activity);
			finalStatisticsChannel = backupChannel;
        }

		// Without a loader the callbacks get reason 2 immediately, and the timer is cleared.
		if (loader == null) {
			Log.w(TAG, "loadSplash:无法获取QfqSplashAdLoader");
			notifyAdFinished(2);
			BrowserLauncher.onEvent("AppStartSplash", finalStatisticsChannel + "_error");
			return;
		}
		BrowserLauncher.onEvent("AppStartSplash", finalStatisticsChannel + "_load");
		StatisticsEvent.get("appSenseVisitor").report();
		loader.show(container, new SplashAdLoader.AdListener() {
			@Override
			public void onAdShow() {
				Log.d(TAG, "onAdShow");
				notifyAdShow(code);
				BrowserLauncher.onEvent("AppStartSplash", finalStatisticsChannel + "_show");
			}

			@Override
			public void onError(int errorCode, String message, String message2) {
				Log.e(TAG, "onError:[code=" + errorCode + ", message=" + message + ", message2=" + message2 + "]");
				// Allows at most one fallback. A primary error with a non-empty message2 retries
				// on that channel; a backup error, or an empty message2, finishes with reason 2.
				if (TextUtils.isEmpty(backupChannel) && !TextUtils.isEmpty(message2)) {
					loadSplash(activity, container, code, message2);
				} else {
					notifyAdFinished(2);
				}
				BrowserLauncher.onEvent("AppStartSplash", finalStatisticsChannel + "_error");
			}

			@Override
			public void onTimeout() {
				Log.d(TAG, "onTimeout");
				notifyAdFinished(1);
				BrowserLauncher.onEvent("AppStartSplash", finalStatisticsChannel + "_close");
			}

			@Override
			public void onSkip() {
				Log.d(TAG, "onSkip");
				notifyAdFinished(0);
				BrowserLauncher.onEvent("AppStartSplash", finalStatisticsChannel + "_close");
			}

			@Override
			public void onAdClicked() {
				Log.d(TAG, "onAdClicked");
			}
		});
	}

	// --------------------------------------------------------------------------------
	//                                      超时
	// --------------------------------------------------------------------------------

	private static final int TIMEOUT_MSG = 0x0000002E;
	/**
	 * Posts to the main looper. When the delay passes, callbacks get reason 4 and are removed, so
	 * later loader events reach only callbacks registered after that.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message.what == TIMEOUT_MSG) {
				Log.d(TAG, "load splash timeout");
				notifyAdFinished(4);
				BrowserLauncher.onEvent("AppStartSplashTimer", "end");
			}
		}
	};
	// --------------------------------------------------------------------------------
	//                                     事件通知
	// --------------------------------------------------------------------------------

	private void notifyAdShow(String code) {
		// Showing cancels the load timer so reason 4 cannot follow a visible ad; callbacks are
		// kept for the finish event.
		clearTimeout();
		for (QfqSplashCallback listener : callbackList) {
			listener.onAdShow(code);
		}
	}

	private void notifyAdFinished(int reason) {
		// Reason 4 is delivered by the timer message itself, so there is nothing left to clear.
		if (reason != 4) {
			clearTimeout();
		}
		// Uses the iterator so each callback can be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<QfqSplashCallback> callbackIterator = callbackList.iterator();
		while (callbackIterator.hasNext()) {
			QfqSplashCallback listener = callbackIterator.next();
			listener.onAdFinished(reason);
			// 每个回调只收到一次结果，回调后从列表中移除
			callbackIterator.remove();
		}
	}

	private void clearTimeout() {
		// The close event is reported only when a timer was actually pending.
		if (!timeoutHandler.hasMessages(TIMEOUT_MSG)) {
			return;
		}
		// Null removes every message and callback on this handler, not just TIMEOUT_MSG.
		timeoutHandler.removeCallbacksAndMessages(null);
		BrowserLauncher.onEvent("AppStartSplashTimer", "close");
	}

	// --------------------------------------------------------------------------------
	//                                     发送Intent
	// --------------------------------------------------------------------------------

	/**
	 * 发送Intent启动开屏广告Activity
	 * @param context 上下文
	 * @param code 广告代码位号
	 */
	private static void sendSplashIntent(Context context, String code) {
		Log.i(TAG, "sendSplashIntent:[code=" + code + "]");
		// Resolves the app's own launcher activity; this is null when the package declares none,
		// and then nothing is started.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null) {
			Log.w(TAG, "获取launchIntent失败");
			return;
		}
		launchIntent.putExtra("code", code);

		// A random request code keeps this PendingIntent from matching an earlier one with the
		// same intent, so the new code extra is sent.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context,
				new Random(System.nanoTime()).nextInt(),
				launchIntent,
				0);

		try {
			Log.d(TAG, "发送PendingIntent");
			// A cancelled PendingIntent is only logged; no splash starts and no callback is
			// notified.
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
			Log.w(TAG, "PendingIntent发送失败:" + e.getMessage());
		}
	}
}
