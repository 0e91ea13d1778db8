/*
 * Implements AdLoader by forwarding each request to the static QfqAdLoaderUtil methods and turning
 * that helper's listener types into the AdLoader callbacks. Each callback is checked for null
 * before use, so feed, interaction and video callers may pass none. Splash is the one case whose
 * callback is handed over as is.
 */
package vip.qfq.component.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.evtaza.sdk.tool.AdEvents;

import vip.qfq.common.loader.AdLoader;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqFeedAdAdapter;

public class QfqAdLoaderImpl implements AdLoader {

    @Override
    public void loadFeed(Activity activity, ViewGroup container, String adCode) {
        // Passes a null callback; the null checks in the adapter below make this valid, so only
        // QfqFeedAdAdapter's own handling runs.
        loadFeed(activity, container, adCode, null);
    }

    @Override
    public void loadFeed(Activity activity, ViewGroup container, String adCode, final FeedAdCallback callback) {
        // The super calls come before forwarding so the base adapter's handling still runs.
        // onError is reported to the caller as onAdError with the same code and message.
        QfqAdLoaderUtil.loadFeed(activity, container, adCode, new QfqFeedAdAdapter() {
            @Override
            public void onAdShow() {
                super.onAdShow();
                if(callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if(callback != null) {
                    callback.onAdError(code, message);
                }
            }
        });
    }

    @Override
    public void loadFeed(Activity activity, ViewGroup container, int width, String adCode, final FeedAdCallback callback) {
        // Same adapter as the overload above, but the explicit width is passed to the helper along
        // with a literal 0 for the following argument.
        QfqAdLoaderUtil.loadFeed(activity, container, width, 0, adCode, new QfqFeedAdAdapter() {
            @Override
            public void onAdShow() {
                super.onAdShow();
                if(callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if(callback != null) {
                    callback.onAdError(code, message);
                }
            }
        });
    }

    @Override
    public void loadInteraction(Activity activity, int style, String adCode, final InteractionAdCallback listener) {
        // Both onError and onDismiss end in listener.onFinish, so the caller cannot tell a failed
        // ad from a closed one. The error code and message are dropped, and clicks are ignored.
        QfqAdLoaderUtil.loadInteractionAd(activity, style, adCode, false, new AdEvents.Listener() {
            @Override
            public void onAdShow() {
                if(listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onDismiss() {
                if(listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    @Override
    public void loadVideo(Activity activity, int style, String adCode, final VideoAdCallback callback) {
        // The rewarded flag from the helper is passed through unchanged to the caller's onFinish.
        QfqAdLoaderUtil.loadVideo(activity, style, adCode, rewarded -> {
            if(callback != null) {
                callback.onFinish(rewarded);
            }
        });
    }

    @Override
    public void loadVideoWithDialog(Activity activity, int style, String adCode, String title, int coin, String typeName, final VideoAdCallback callback) {
        QfqAdLoaderUtil.loadVideoWithDialog(activity, style, adCode, title, coin, typeName, rewarded -> {
            if(callback != null) {
                callback.onFinish(rewarded);
            }
        });
    }

    /**
     * Overload without a coin amount, not declared on AdLoader; it forwards to the helper variant
     * that takes no coin.
     */
    public void loadVideoWithDialog(Activity activity, int style, String adCode, String title, String typeName, final VideoAdCallback callback) {
        QfqAdLoaderUtil.loadVideoWithDialog(activity, style, adCode, title, typeName, rewarded -> {
            if(callback != null) {
                callback.onFinish(rewarded);
            }
        });
    }

    @Override
    public void loadSplash(Activity activity, ViewGroup container, String adCode, SplashAdCallback callback) {
        // The splash callback is passed through unwrapped, with no null check in this method.
        QfqAdLoaderUtil.loadSplash(activity, container, adCode, callback);
    }
}
