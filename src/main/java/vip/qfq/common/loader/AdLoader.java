/*
 * Lists the ad requests the common module makes of the app. The loadFeed overloads add a callback,
 * then a width. Video calls report through VideoAdCallback, which says whether the reward was
 * earned.
 */
package vip.qfq.common.loader;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The ads the common module asks the app for.
 */
public interface AdLoader {
    interface FeedAdCallback {
        void onAdShow();

        void onAdError(int code, String message);
    }

    interface InteractionAdCallback {
        void onAdShow();

        void onFinish();
    }

    interface VideoAdCallback {
        /**
         * rewarded is whether the user earned the reward by the time the video finished.
         */
        void onFinish(boolean rewarded);
    }

    /** The splash callback is the one of {@link vip.qfq.common.ad.AdLoader}. */
    interface SplashAdCallback extends vip.qfq.common.ad.AdLoader.SplashAdCallback {
    }

    void loadFeed(Activity activity, ViewGroup container, String adCode);

    void loadFeed(Activity activity, ViewGroup container, String adCode, FeedAdCallback callback);

    void loadFeed(Activity activity, ViewGroup container, int width, String adCode, FeedAdCallback callback);

    void loadInteraction(Activity activity, int style, String adCode, InteractionAdCallback callback);

    void loadVideo(Activity activity, int style, String adCode, VideoAdCallback callback);

    void loadVideoWithDialog(Activity activity, int style, String adCode, String title, int coin,
                             String typeName, VideoAdCallback callback);

    void loadSplash(Activity activity, ViewGroup container, String adCode, SplashAdCallback callback);
}
