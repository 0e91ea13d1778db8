package vip.qufenqian.common.ad;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

/**
 * <pre>
 * 描述：1像素大小的全屏广告加载页
 * </pre>
 */
public class FullScreenVideoLoader extends AppCompatActivity {
    private static final String TAG = "FullScreenVideoLoader";
    private static FullScreenAdCallback callback;
    private static Handler mainHandler = new Handler();
    private Handler timeoutHandler = new Handler();
    /**
     * 加载全屏广告
     * @param context 上下文
     * @param intent 要打开的全屏广告信息
     */
    public static void start(final Context context, final Intent intent, final FullScreenAdCallback adCallback) {
        if (context == null) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(() -> launchPendingIntent(intent, context, adCallback), 500);
    }

    private static void launchPendingIntent(Intent intent, Context context, FullScreenAdCallback adCallback) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            Log.i(TAG, "使用PendingIntent打开OnePixelActivity");
            pendingIntent.send();
            callback = adCallback;
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "PendingIntent打开失败:" + e.getMessage());
        }
        BrowserLauncher.sendEvent("OPEN_AD_VIDEO_EVENT_RECEIVED", intent.getAction());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadAd(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        loadAd(getIntent());
    }

    private void loadAd(Intent intent) {
        if (intent == null) {
            finishAndRemoveTask();
            return;
        }
        BrowserLauncher.sendEvent("OPEN_AD_VIDEO_EVENT_ARRIVED", intent.getAction());
        // 然后展示广告
        AdManager.getInstance().loadFullScreenVideo(this, intent.getStringExtra("FULL_SCREEN_CODE"), new FullScreenAdCallback() {
            @Override
            public void onAdShow() {
                if (callback != null) {
                    callback.onAdShow();
                }
                timeoutHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAdVideoBarClick() {
                if (callback != null) {
                    callback.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdClose() {
                if (callback != null) {
                    callback.onAdClose();
                }
                finishAndRemoveTask();
            }

            @Override
            public void onSkippedVideo() {
                if (callback != null) {
                    callback.onSkippedVideo();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
                finishAndRemoveTask();
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                finishAndRemoveTask();
            }
        });
        timeoutHandler.postDelayed(this::onTimeout, 10 * 1000);
    }

    private void onTimeout() {
        Log.w(TAG, "加载广告超时");
        // The caller learns that the ad flow ended without an ad.
        if (callback != null) {
            callback.onFinish();
        }
        finishAndRemoveTask();
    }

    @Override
    public void startActivity(Intent intent) {
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        callback = null;
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
