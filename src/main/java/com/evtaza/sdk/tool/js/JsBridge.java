/*
 * Receives calls from page JavaScript and turns them into work for the WebModuleCallback:
 * readiness, video ads and dialog requests. Each JavascriptInterface method runs on a WebView
 * thread, so it only posts its work to the main handler. Video ads are loaded through
 * AdLoaderFactory. How the ad ended goes to the callback and, through answer, to the page's named
 * function.
 */
package com.evtaza.sdk.tool.js;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evtaza.sdk.tool.AdLoaderFactory;
import com.evtaza.sdk.tool.FullScreenAdLoader;
import com.evtaza.sdk.tool.RewardVideoAdLoader;
import com.evtaza.sdk.tool.activity.base.WebModuleCallback;
import com.evtaza.sdk.tool.inner.fragment.QfqWebViewFragment;
import com.evtaza.sdk.tool.model.QfqAdSlot;

/**
 * The page's "QFQ" object: the page says it is ready, plays video ads (the result comes back to
 * the page's function as 1 or 0) and asks for the "watch a video" dialogs.
 */
public class JsBridge {
    /** {@code adType} of a full-screen video; any other type is a rewarded video. */
    public static final int AD_TYPE_FULL_SCREEN = 2;
    private final QfqWebViewFragment fragment;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Must be set before the page calls any method. The posted tasks read it only when they run,
     * and they never check it for null.
     */
    private WebModuleCallback callback;

    public JsBridge(QfqWebViewFragment fragment) {
        this.fragment = fragment;
    }

    public void setCallback(WebModuleCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void ready() {
        main.post(() -> callback.onQfqReady());
    }

    @JavascriptInterface
    public void showVideoAd(int adType, String adCode, String jsMethod) {
        main.post(() -> showVideoAdWithType(adType, adCode, jsMethod));
    }

    @JavascriptInterface
    public void pullVideoWithDialog(int dialogType, String ext) {
        main.post(() -> callback.pullVideoWithDialog(dialogType, ext));
    }

    /** Plays the ad; the page hears how it ended, and {@code jsMethod} (if any) gets 1 or 0. */
    public void showVideoAdWithType(int adType, String adCode, String jsMethod) {
        Activity activity = callback.getWebViewModuleActivity();
        // Every slot asks for a 1080 by 1920 view, whatever the ad type.
        QfqAdSlot slot = new QfqAdSlot.Builder().adCode(adCode).adViewAcceptedSize(1080, 1920).build();
        // Only type 2 goes to the full-screen loader. Any other number, including 0, plays a
        // rewarded video.
        if (adType == AD_TYPE_FULL_SCREEN) {
            AdLoaderFactory.getInstance().createFullScreenAdLoader(slot, activity).loadAd(new FullScreenAdLoader.FullScreenAdListener() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdVideoBarClick() {
                }

                // A full-screen video counts as watched once it is closed, so closing answers 1
                // while an error answers 0.
                @Override
                public void onAdClose() {
                    callback.onVideoAdClose();
                    answer(jsMethod, 1);
                }

                @Override
                public void onSkippedVideo() {
                }

                @Override
                public void onError(int code, String message) {
                    callback.onVideoAdError();
                    answer(jsMethod, 0);
                }
            });
            return;
        }
        AdLoaderFactory.getInstance().createRewardVideoAdLoader(slot, activity).loadAd(new RewardVideoAdLoader.RewardVideoAdListener() {
            // Set by onRewardVerify and read by onAdClose to choose both the callback and the
            // answer. A reward verified before close turns the answer from 0 to 1.
            private boolean rewarded;

            @Override
            public void onError(int code, String message, String backupCode, String backupDesc) {
                callback.onVideoAdError();
                answer(jsMethod, 0);
            }

            @Override
            public void onRewardVerify() {
                rewarded = true;
            }

            @Override
            public void onAdClose() {
                // Example: onRewardVerify followed by onAdClose calls rewardVideoCloseCallback and
                // answers 1. A close without verification calls onVideoAdClose and answers 0.
                if (rewarded) {
                    callback.rewardVideoCloseCallback();
                } else {
                    callback.onVideoAdClose();
                }
                answer(jsMethod, rewarded ? 1 : 0);
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onDownloadFailed(int code, String appName) {
            }

            @Override
            public void onDownloadFinished() {
            }

            @Override
            public void onInstalled() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
    }

    /**
     * A null or empty jsMethod means the page asked for no answer, so nothing is sent.
     */
    private void answer(String jsMethod, int status) {
        if (!TextUtils.isEmpty(jsMethod)) {
            callback.callbackAction(jsMethod, status);
        }
    }
}
