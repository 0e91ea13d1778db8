/*
 * A banner ad container that loads and shows a banner through the SDK AdLoader and then keeps
 * reloading it on a timer. loadBanner is the single entry point, and the constructor, the timer,
 * the host Activity's ON_RESUME and loadBanner(long) all call it. It holds back a load that comes
 * sooner than mInterval after the last one. The loader and lifecycle observer are created on the
 * first real load and torn down in onDetachedFromWindow, and that same method also clears the
 * shared main-thread handler. Results reach the caller only through
 * QfqBannerAdLoadCallback.onShow.
 */
package vip.qfq.component.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.evtaza.sdk.tool.AdLoader;
import com.evtaza.sdk.tool.AdManager;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.model.QfqAdSlot;

import vip.qfq.component.R;
import vip.qfq.component.util.QfqDensityUtil;

/**
 * 一个封装的方便加载Banner的View.
 * 会在onResume的时候去尝试加载。
 */
public class QfqBannerAdView extends RelativeLayout {
    private QfqBannerAdLoadCallback mCallback;
    /**
     * Minimum time in milliseconds between two loads, and also the refresh delay after each load.
     */
    private long mInterval;
    /**
     * Uptime of the last load call; 0 means no load has happened since this view was created.
     */
    private long loadTime;
    private final String adCode;
    /**
     * Every schedule first clears all messages on this handler, so at most one pending reload
     * exists at a time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered once per loader on the host Activity's lifecycle, so reloads follow resume and
     * pause.
     */
    private LifecycleEventObserver mObserver;
    private AdLoader adLoader;

    public QfqBannerAdView(Context context) {
        this(context, null);
    }

    public QfqBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QfqBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QfqBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.QfqBannerAdView);
        // The default interval is 30 seconds when the layout does not set qfq_interval.
        mInterval = ta.getInteger(R.styleable.QfqBannerAdView_qfq_interval, 30 * 1000);
        adCode = ta.getString(R.styleable.QfqBannerAdView_qfq_banner_ad_code);
        boolean autoLoad = ta.getBoolean(R.styleable.QfqBannerAdView_qfq_auto_load_banner, false);
        ta.recycle();

        // With autoLoad the first load runs from the constructor, and it continues only if the
        // view's context is a live FragmentActivity.
        if (autoLoad) {
            loadBanner();
        }
    }

    public void setCallback(QfqBannerAdLoadCallback callback) {
        mCallback = callback;
    }

    /**
     * 修改间隔时间并尝试加载。
     */
    public void loadBanner(long interval) {
        mInterval = interval;
        loadBanner();
    }

    /**
     * 尝试加载Banner.
     */
    public void loadBanner() {
        long curTime = SystemClock.uptimeMillis();
        // Throttle: with interval 30000, last load at 100000 and now 110000, the reload is
        // postponed by 30000 + 100000 - 110000 = 20000 ms and nothing loads now.
        if (loadTime != 0L && (curTime - loadTime) < mInterval) {
            // 间隔不足，再次等待
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(this::loadBanner, mInterval + loadTime - curTime);
            return;
        }

        Context context = getContext();
        // Only a FragmentActivity has the lifecycle the observer needs, so any other context skips
        // loading without a callback.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // The loader and observer are built only once; after onDetachedFromWindow nulls the
        // loader, the next load builds both again.
        if (adLoader == null) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            // 宽度取屏幕宽度，高度传0
            int width = QfqDensityUtil.getScreenWidth(fragmentActivity.getApplicationContext());
            int height = 0;
            QfqAdSlot slot = new QfqAdSlot.Builder()
                    .adCode(adCode)
                    .adViewAcceptedSize(width, height)
                    .userId(BrowserLauncher.getUserId())
                    .build();
            // 实例化 Loader
            adLoader = AdManager.getInstance().createLoader(slot, fragmentActivity);
            // ON_PAUSE cancels the pending reload and ON_RESUME starts a load, which the throttle
            // above may turn into a delayed one.
            if (mObserver == null) {
                // 生命周期监听
                mObserver = (lifecycleOwner, event) -> {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        loadBanner();
                    } else if (event == Lifecycle.Event.ON_PAUSE) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                };
                // 添加监听
                fragmentActivity.getLifecycle().addObserver(mObserver);
            }
        }

        // createLoader gave no loader, so the caller is told the banner did not show.
        if (adLoader == null) {
            if (mCallback != null) {
                mCallback.onShow(false);
            }
            return;
        }

        // The load time is stamped before loading, so the throttle counts from the start of this
        // attempt and not from its result.
        loadTime = SystemClock.uptimeMillis();
        // 加载广告
        adLoader.load();
        // 展示广告
        adLoader.show(this, new AdLoader.AdLoadListener() {
            @Override
            public void onAdShow() {
                if (mCallback != null) {
                    mCallback.onShow(true);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onError(int code, String errMsg) {
                if (mCallback != null) {
                    mCallback.onShow(false);
                }
            }

            @Override
            public void onDislikeClose() {
                if (mCallback != null) {
                    mCallback.onShow(false);
                }
            }
        });
        // 延迟加载
        mHandler.removeCallbacksAndMessages(null);
        // The next refresh is set a full interval from now, replacing any reload that was already
        // pending.
        mHandler.postDelayed(this::loadBanner, mInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the handler first keeps a queued reload from running after the loader is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        // Removing the observer stops ON_RESUME from calling loadBanner on a detached view.
        if (mObserver != null) {
            ((FragmentActivity) getContext()).getLifecycle().removeObserver(mObserver);
            mObserver = null;
        }
        super.onDetachedFromWindow();
    }

    public interface QfqBannerAdLoadCallback {
        /**
         * 你可以依据广告是否展示出来、或错误 执行一些动作，比如关闭整个QfqBannerAdView.
         *
         * @param isShow true 广告展示成功 false 展示失败，你可以选择关闭自身View.
         */
        void onShow(boolean isShow);
    }
}
