/*
 * Static entry points that build an ad slot for a position id, get a loader from the SDK factory
 * and turn its callbacks into simpler listeners. Most paths end in a single onResponse(boolean),
 * which is true only when the ad or dialog closes normally. Feed and banner loaders are tied to
 * the activity lifecycle and destroyed on ON_DESTROY. Video dialogs are described to the SDK as
 * one JSON string, and pop windows by the model's toString(). Pop window managers and their close
 * listeners live in two static maps keyed by caller strings, so a keyed manager persists across
 * calls until destoryDialogManager removes it.
 */
package vip.qfq.component.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonObject;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.model.QfqAdSlot;
import com.evtaza.sdk.tool.FeedAdLoader;
import com.evtaza.sdk.tool.SplashAdLoader;
import com.evtaza.sdk.tool.VideoDialogManager;
import com.evtaza.sdk.tool.BannerAdLoader;
import com.evtaza.sdk.tool.PopDialogManager;
import com.evtaza.sdk.tool.AdLoaderFactory;
import com.evtaza.sdk.tool.InteractionAdLoader;
import com.evtaza.sdk.tool.FullScreenAdLoader;
import com.evtaza.sdk.tool.RewardVideoAdLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import vip.qfq.common.ad.AdLoader;
import vip.qfq.component.user.QfqUserManager;
import vip.qfq.component.util.QfqDensityUtil;

public class QfqAdLoaderUtil {
    private static final String TAG = "QfqAdLoaderUtil";
    /**
     * Cached pop window managers by caller key; entries are added only for non-empty keys and
     * removed only by destoryDialogManager.
     */
    private static Map<String, PopDialogManager> qfqDialogMap = new HashMap<>();
    /**
     * Pending close listeners keyed by the pop window key joined with the model's hash code; each
     * entry is removed after it fires once.
     */
    private static Map<String, OnPopWindowCloseListener> popWinCallbackList = new HashMap<>();


    /**
     * Shows dialog type 1, whose text block is built from start, daily and end; the listener gets
     * true on dialog close and false on error or a null activity.
     */
    public static void loadVideoWithDialog(Activity context, int tryAdType, String tryAdPosId, String start, int daily, String end, QfqVideoListener videoListener) {
        loadVideoWithDialog(context, 1, tryAdType, tryAdPosId, start, daily, end, null, null, videoListener);
    }

    /**
     * 视频弹窗
     *
     * @param text1        提示文本
     * @param text2        提示文本
     */
    public static void loadVideoWithDialog(Activity context, int tryAdType, String tryAdPosId, String text1, String text2, QfqVideoListener videoListener) {
        // Selects dialog type 2, which carries text1 and text2 instead of the start, daily and end
        // block.
        loadVideoWithDialog(context, 2, tryAdType, tryAdPosId, null, 0, null, text1, text2, videoListener);
    }

    public static void loadFeed(Activity context, ViewGroup container, String adPosId, QfqFeedAdAdapter adListener) {
        // Passing 0 for both sizes makes the width fall back to the screen width minus the margin
        // and leaves the height at 0.
        loadFeed(context, container, 0, 0, adPosId, adListener);
    }

    public static void loadFeed(Activity context, ViewGroup container, int adWidth, int adHeight, String adPosId, QfqFeedAdAdapter adListener) {
        Log.i(TAG, "loadFeed:" + adPosId);
        // A null container ends the call without notifying the listener.
        if (container == null) {
            return;
        }
        int screenWidth = QfqDensityUtil.getScreenWidth(context);
        // A given width is kept; else a 76dp margin is left. For example, a 1080px-wide screen at
        // density 3 gives 1080 - 228 = 852px. A height of 0 leaves the height up to the loader.
        int width = adWidth > 0 ? adWidth : screenWidth - QfqDensityUtil.dip2px(context, 76.0F);
        // The user id from BrowserLauncher goes into the slot, as it does for the video and banner
        // slots.
        QfqAdSlot adSlot = new QfqAdSlot.Builder().adCode(adPosId).adViewAcceptedSize(width,adHeight).userId(BrowserLauncher.getUserId()).build();
        FeedAdLoader feedAdLoader = AdLoaderFactory.getInstance().createFeedAdLoader(adSlot, context);
        // The wrapper accepts a null adListener and then drops callbacks instead of throwing.
        QfqFeedListenerWrapper qfqFeedListenerWrapper = new QfqFeedListenerWrapper(adListener);
        if (feedAdLoader == null) {
            // A missing loader is reported through the same error callback with code 404, so
            // callers need only one failure path.
            qfqFeedListenerWrapper.onError(404, "QfqFeedAdLoader is null");
            return;
        }
        feedAdLoader.loadAd(container, qfqFeedListenerWrapper);

        // Only a ComponentActivity exposes a lifecycle here; for any other Activity this class
        // never destroys the loader.
        if (context instanceof ComponentActivity){
            ((ComponentActivity)context).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY){
                        // The observer removes itself before destroying the loader, so it cannot
                        // fire again for the same owner.
                        owner.getLifecycle().removeObserver(this);
                        feedAdLoader.destroy();
                    }
                }
            });
        }

    }

    public static void loadInteractionAd(final Activity context, final int width, String adPosId, boolean isMiniProgram) {
        // The default listener only logs each callback, for callers that need no result.
        loadInteractionAd(context, width, adPosId, isMiniProgram, new InteractionAdLoader.InteractionAdListener() {
            @Override
            public void onAdShow() {
                Log.i(TAG, "onAdShow");
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "onAdClicked");
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: code=" + code + " msg:" + message);
            }

            @Override
            public void onDismiss() {
                Log.i(TAG, "onDismiss");
            }
        });

    }

    public static void loadInteractionAd(final Activity context, final int width, String adPosId, boolean isMiniProgram, InteractionAdLoader.InteractionAdListener interactionAdAdapter) {
        Log.i(TAG, "loadInteractionAd:" + adPosId);
        // In mini program mode no ad loader is made: width and adPosId go straight to
        // BrowserLauncher.launch, and the listener is never called.
        if (isMiniProgram) {
            BrowserLauncher.launch(context, width, adPosId);
        } else {
            // Outside mini program mode the width argument is reused as the slot's interaction
            // type, not as a pixel size.
            QfqAdSlot adSlot = new QfqAdSlot.Builder().adCode(adPosId).interactionType(width).build();
            InteractionAdLoader interactionAdLoader = AdLoaderFactory.getInstance().createInteractionAdLoader(adSlot, context);
            // Unlike the feed path, a missing interaction loader ends the call silently without
            // calling the listener.
            if (interactionAdLoader == null) {
                return;
            }
            // The loader is given null as its container.
            interactionAdLoader.loadAd(null, interactionAdAdapter);
        }
    }

    public static void loadVideo(Activity activity, int adType, String posId) {
        loadVideo(activity, adType, posId, null);
    }

    public static void loadVideo(Activity activity, int adType, String posId, QfqVideoListener videoListener) {
        // Type 5 selects the full-screen video; every other value, such as 0 or 1, falls through
        // to the rewarded video.
        if (adType == 5) {
            loadFullScreenVideo(activity, posId, videoListener);
        } else {
            loadRewardedVideo(activity, posId, videoListener);
        }
    }

    /**
     * 全屏视频
     */
    public static void loadFullScreenVideo(Activity activity, String posId, QfqVideoListener listener) {
        Log.i(TAG, "loadFullScreenVideo:" + posId);
        // Failure is reported at once through onResponse(false), so a caller waiting on the
        // listener still gets a result.
        if (activity == null) {
            Log.e(TAG, "activity is null");
            if (listener != null) {
                listener.onResponse(false);
            }
            return;
        }

        // Video slots ask for a fixed 1080x1920 size whatever the screen size.
        QfqAdSlot adSlot = new QfqAdSlot.Builder().adCode(posId).adViewAcceptedSize(1080, 1920).userId(BrowserLauncher.getUserId()).build();
        FullScreenAdLoader fullScreenAdLoader = AdLoaderFactory.getInstance().createFullScreenAdLoader(adSlot, activity);
        if (fullScreenAdLoader == null) {
            Log.e(TAG, "无法获取QfqFullScreenAdLoader");
            if (listener != null) {
                listener.onResponse(false);
            }
            return;
        }
        fullScreenAdLoader.loadAd(new QfqFullScreenAdAdapter() {
            @Override
            public void onAdShow() {
                super.onAdShow();
                // Only listeners that also implement QfqExtVideoListener learn when the video
                // starts; plain listeners get just the final result.
                if (listener instanceof QfqExtVideoListener) {
                    ((QfqExtVideoListener) listener).onVideoShow();
                }
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
                // onResponse(true) comes from onAdClose alone; onSkippedVideo is not overridden
                // here and only logs.
                if (listener != null) {
                    listener.onResponse(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                if (listener != null) {
                    listener.onResponse(false);
                }
            }
        });
    }

    public static void loadSplash(Activity activity, ViewGroup adContainer, String posId, AdLoader.SplashAdCallback callback) {
        // The splash slot carries no user id, unlike the slots built for feed, banner and video
        // ads.
        QfqAdSlot slot = new QfqAdSlot.Builder().adCode(posId).adViewAcceptedSize(1080, 1920).build();
        SplashAdLoader splashAdLoader = AdLoaderFactory.getInstance().createSplashAdLoader(slot, activity);
        // callback is used without a null check here and in the listener below, so it must be
        // non-null.
        if (splashAdLoader == null) {
            callback.onError();
            return;
        }
        splashAdLoader.loadAd(adContainer, new SplashAdLoader.SplashAdListener() {
            @Override
            public void onError(int code, String message, String backupChannel) {
                callback.onError();
            }

            // Showing the splash is not reported; callback only hears about errors, clicks and the
            // end of the splash.
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClicked() {
                callback.onClick();
            }

            // Timeout and skip both end the splash, so each maps to onClose.
            @Override
            public void onTimeout() {
                callback.onClose();
            }

            @Override
            public void onSkip() {
                callback.onClose();
            }
        });
    }

    /**
     * 激励视频
     */
    public static void loadRewardedVideo(Activity activity, String posId, QfqVideoListener listener) {
        // Null backup channels make the first attempt use the plain loader; backup channels appear
        // only on the retry path.
        loadRewardedVideo(activity, posId, null, null, listener);
    }

    private static void loadRewardedVideo(Activity activity, String posId, String ext1, String ext2, QfqVideoListener listener) {
        Log.i(TAG, "loadRewardedVideo:" + posId);
        if (activity == null) {
            if (listener != null) {
                listener.onResponse(false);
            }
            return;
        }
        QfqAdSlot adSlot = new QfqAdSlot.Builder().adCode(posId).adViewAcceptedSize(1080, 1920).userId(BrowserLauncher.getUserId()).build();
        RewardVideoAdLoader videoAdLoader;
        // Both backup channels must be non-empty to use the backup loader; if either is empty, the
        // plain loader is used.
        if (TextUtils.isEmpty(ext1) == false && TextUtils.isEmpty(ext2) == false) {
            videoAdLoader  = AdLoaderFactory.getInstance().createRewardVideoAdLoaderWithBackup(adSlot, ext1, ext2, activity);
        } else {
            videoAdLoader  = AdLoaderFactory.getInstance().createRewardVideoAdLoader(adSlot, activity);
        }

        if (videoAdLoader == null) {
            Log.w(TAG, "videoAdLoader is null");
            if (listener != null) {
                listener.onResponse(false);
            }
            return;
        }
        videoAdLoader.loadAd(new QfqVideoAdAdapter() {
            @Override
            public void onAdShow() {
                super.onAdShow();
                if (listener instanceof QfqExtVideoListener) {
                    ((QfqExtVideoListener) listener).onVideoShow();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, String retryExt1, String retryExt2) {
                super.onError(errorCode, errorMsg, retryExt1, retryExt2);
                // retry once with the channels supplied by the failed load
                if (TextUtils.isEmpty(ext1) && TextUtils.isEmpty(ext2) && TextUtils.isEmpty(retryExt1) == false && TextUtils.isEmpty(retryExt2) == false) {
                    // The recursive call passes non-empty ext1 and ext2, so if it also fails the
                    // condition above is false and the listener gets onResponse(false); at most
                    // one retry happens.
                    QfqAdLoaderUtil.loadRewardedVideo(activity, posId, retryExt1, retryExt2, listener);
                } else {
                    // An error after a retry, or one with no retry channels, is final.
                    if (listener != null) {
                        listener.onResponse(false);
                    }
                }
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
                if (listener != null) {
                    listener.onResponse(true);
                }
            }

            @Override
            public void onDownloadFailed(int errorCode, String errorMsg) {
                super.onDownloadFailed(errorCode, errorMsg);
                // A failed download is reported as failure, like a load error.
                if (listener != null) {
                    listener.onResponse(false);
                }
            }
        });
    }

    private static void loadVideoWithDialog(Activity context, int dialogType, int tryAdType, String tryAdPosId, String start, int daily, String end, String text1, String text2, QfqVideoListener videoListener) {
        Log.i(TAG, "loadVideoWithDialog:" + tryAdPosId);
        if (context == null) {
            if (videoListener != null) {
                videoListener.onResponse(false);
            }
            return;
        }
        // The dialog config is sent as one JSON string, for type 1 shaped like {adConfig:{time:3,
        // adType, adCode}, textInfo:{preDesc, number, unit}, accountInfo:{accountDesc}}.
        JsonObject startObj = new JsonObject();
        JsonObject adConfig = new JsonObject();
        // time is fixed at 3 for every dialog.
        adConfig.addProperty("time", 3);
        adConfig.addProperty("adType", tryAdType);
        adConfig.addProperty("adCode", tryAdPosId);
        startObj.add("adConfig", adConfig);

        // Type 1 nests start, daily and end as preDesc, number and unit under textInfo; type 2
        // puts text1 and text2 at the top level; any other type carries neither.
        if (dialogType == 1) {
            JsonObject dailyObj = new JsonObject();
            dailyObj.addProperty("preDesc", start);
            dailyObj.addProperty("number", daily);
            dailyObj.addProperty("unit", end);
            startObj.add("textInfo", dailyObj);
        }

        if (dialogType == 2) {
            startObj.addProperty("text1", text1);
            startObj.addProperty("text2", text2);
        }

        JsonObject accountObj = new JsonObject();
        int coin = QfqUserManager.getInstance().getCoin();
        // The coin count is shown with its value divided by 10000 to one decimal, e.g. 12345 coins
        // gives "12345≈1.2元"; the default locale decides the decimal separator.
        accountObj.addProperty("accountDesc", String.format(Locale.getDefault(), "%d≈%.1f元", coin, coin / 10000.0F));

        startObj.add("accountInfo", accountObj);

        VideoDialogManager videoAdDialogManager = BrowserLauncher.getVideoDialogManager();
        // Both dialog outcomes destroy the manager before reporting, so it is not reused after the
        // dialog ends.
        videoAdDialogManager.showDialog(context, dialogType, startObj.toString(), new VideoDialogManager.DialogListener() {
            @Override
            public void onDialogError(String msg) {
                Log.w(TAG, "onDialogError:[msg=" + msg + "]");
                videoAdDialogManager.destroy();
                if (videoListener != null) {
                    videoListener.onResponse(false);
                }
            }

            @Override
            public void onDialogClose() {
                Log.i(TAG, "onDialogClose");
                videoAdDialogManager.destroy();
                if (videoListener != null) {
                    videoListener.onResponse(true);
                }
            }
        });
    }

    /**
     * 弹窗
     */
    public static void loadPopWindow(Activity context, QfqPopWindowModel model) {
        // With no key, a fresh manager is used and destroyed on close, and no close listener is
        // stored.
        loadPopWindow(context,null,model,null);
    }

    /**
     * 弹窗
     */
    public static void loadPopWindow(Activity context,String key,QfqPopWindowModel model,OnPopWindowCloseListener adListener) {

        // A non-empty key reuses the cached manager, so repeated calls with one key share one
        // manager; an empty or null key always gets a new one from BrowserLauncher.
        PopDialogManager dialogManager = null;
        if (!TextUtils.isEmpty(key) && qfqDialogMap.containsKey(key)){
            dialogManager = qfqDialogMap.get(key);
        }else {
            dialogManager = BrowserLauncher.getPopDialogManager();
        }
        // Only a manager fetched for a new non-empty key is cached; it stays until
        // destoryDialogManager(key) is called.
        if (!TextUtils.isEmpty(key) && !qfqDialogMap.containsKey(key)){
            qfqDialogMap.put(key,dialogManager);
        }
        // The listener key is the key's text followed by the model hash, so a null key gives
        // "null" plus the hash. If an entry for that key already exists, the new adListener is not
        // stored and the earlier one receives the close.
        final String callbackKey = key + model.hashCode();
        if (adListener != null && !popWinCallbackList.containsKey(callbackKey)){
            popWinCallbackList.put(callbackKey,adListener);
        }
        PopDialogManager finalDialogManager = dialogManager;
        dialogManager.showDialog(context, model.getDialogType(), model.toString(), new PopDialogManager.DialogListener() {
            @Override
            public void onDialogButtonClick(String href, String data) {
                // The button's href is handled before the listener is told.
                BrowserLauncher.handleDialogAction(href);
                // Whichever comes first, button click or close, fires the listener and removes it,
                // so each entry fires at most once; null data is passed as an empty string.
                if (popWinCallbackList.containsKey(callbackKey)){
                    popWinCallbackList.get(callbackKey).onWindowClose(TextUtils.isEmpty(data) ? "" : data);
                    popWinCallbackList.remove(callbackKey);
                }
                Log.d(TAG, "============onDialogButtonClick:" + data + " key:" + callbackKey);
            }

            @Override
            public void onDialogClose() {
                if (popWinCallbackList.containsKey(callbackKey)){
                    popWinCallbackList.get(callbackKey).onWindowClose("");
                    popWinCallbackList.remove(callbackKey);
                }
                // Keyed managers are kept for reuse; only unkeyed ones are destroyed here.
                if (TextUtils.isEmpty(key)){
                    if (finalDialogManager != null){
                        finalDialogManager.destroy();
                    }
                }
                Log.d(TAG, "============onDialogClose: key:" + callbackKey);
            }
        });
    }

    public static void destoryDialogManager(String key){
        // The cache entry is removed only after destroy() returns; if destroy() throws, the
        // exception is swallowed and the entry stays cached.
        PopDialogManager val = qfqDialogMap.get(key);
        if (val != null){
            try {
                val.destroy();
                qfqDialogMap.remove(key);
            }catch (Exception e){

            }
        }
    }

    public static void loadBannerAd(Activity context,String posId,ViewGroup adContainer, BannerAdLoader.BannerAdListener adLoadListener) {
        // The banner asks for the full screen width and a height of 0.
        QfqAdSlot adSlot = new QfqAdSlot.Builder().adCode(posId).adViewAcceptedSize(QfqDensityUtil.getScreenWidth(context), 0).userId(BrowserLauncher.getUserId()).build();
        BannerAdLoader adLoader = AdLoaderFactory.getInstance().createBannerAdLoader(adSlot, context);
        if (adLoader == null) {
            // adLoadListener is null-checked only on this path; loadAd receives it as given.
            if (adLoadListener != null) {
                adLoadListener.onError(404, "QfqBannerAdLoader is null");
            }
            return;
        }
        adLoader.loadAd(adContainer, adLoadListener);

        // As with feed ads, the loader is destroyed on ON_DESTROY only when the activity is a
        // ComponentActivity.
        if (context instanceof ComponentActivity){
            ((ComponentActivity)context).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY){
                        owner.getLifecycle().removeObserver(this);
                        adLoader.destroy();
                    }
                }
            });
        }

    }
}
