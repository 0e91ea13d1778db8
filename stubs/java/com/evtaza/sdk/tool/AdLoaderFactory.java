// Stand-in for the ad SDK's loader factory (ad networks are a service not rebuilt here).
package com.evtaza.sdk.tool;

import android.app.Activity;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class AdLoaderFactory {
    private static final AdLoaderFactory INSTANCE = new AdLoaderFactory();

    public static AdLoaderFactory getInstance() {
        return INSTANCE;
    }

    public FeedAdLoader createFeedAdLoader(QfqAdSlot slot, Activity activity) {
        return new FeedAdLoader(slot);
    }

    public InteractionAdLoader createInteractionAdLoader(QfqAdSlot slot, Activity activity) {
        return new InteractionAdLoader(slot);
    }

    public FullScreenAdLoader createFullScreenAdLoader(QfqAdSlot slot, Activity activity) {
        return new FullScreenAdLoader(slot);
    }

    public FullScreenAdLoader createLoader(QfqAdSlot slot, Activity activity) {
        return new FullScreenAdLoader(slot);
    }

    public SplashAdLoader createSplashAdLoader(QfqAdSlot slot, Activity activity) {
        return new SplashAdLoader(slot, null);
    }

    public RewardVideoAdLoader createRewardVideoAdLoader(QfqAdSlot slot, Activity activity) {
        return new RewardVideoAdLoader(slot, null, null);
    }

    public RewardVideoAdLoader createRewardVideoAdLoaderWithBackup(QfqAdSlot slot, String backupCode,
                                                                   String backupDesc, Activity activity) {
        return new RewardVideoAdLoader(slot, backupCode, backupDesc);
    }

    public BannerAdLoader createBannerAdLoader(QfqAdSlot slot, Activity activity) {
        return new BannerAdLoader(slot);
    }
}
