// Stand-in for the ad SDK's rewarded-video loader (ad networks are a service not rebuilt here):
// reports the video shown, the reward verified, then closed; an empty ad code (and no backup)
// reports an error.
package com.evtaza.sdk.tool;

import android.text.TextUtils;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class RewardVideoAdLoader {
    private final QfqAdSlot slot;
    private final String backupCode;
    private final String backupDesc;

    /** The rewarded-video listener. */
    public interface RewardVideoAdListener {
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

    RewardVideoAdLoader(QfqAdSlot slot, String backupCode, String backupDesc) {
        this.slot = slot;
        this.backupCode = backupCode;
        this.backupDesc = backupDesc;
    }

    public void loadAd(RewardVideoAdListener listener) {
        if (!AdStandIn.hasCode(slot) && TextUtils.isEmpty(backupCode)) {
            AdStandIn.steps(() -> listener.onError(AdStandIn.ERROR_NO_CODE, AdStandIn.NO_CODE, backupCode, backupDesc));
            return;
        }
        AdStandIn.steps(listener::onAdShow, listener::onRewardVerify, listener::onAdClose);
    }
}
