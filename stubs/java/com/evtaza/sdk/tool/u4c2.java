// Stand-in for the ad SDK's rewarded-video listener holder, kept under the scrambled names the
// app's code uses (ad networks are a service not rebuilt here).
package com.evtaza.sdk.tool;

public final class u4c2 {
    private u4c2() {
    }

    /** The rewarded-video listener. */
    public interface u3e75_2 {
        void onError(int code, String message, String backupCode, String backupDesc);

        void onAdClose();

        void onAdShow();

        /** Not every listener wants the reward: it defaults to nothing. */
        default void onRewardVerify() {
        }

        void onAdVideoBarClick();

        void onDownloadFailed(int code, String appName);

        void onDownloadFinished();

        void onInstalled();

        void onSkippedVideo();
    }
}
