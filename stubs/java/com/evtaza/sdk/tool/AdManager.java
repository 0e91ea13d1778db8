// Stand-in for the ad SDK's ad manager (ad networks are a service not rebuilt here): splash
// loaders for the default or a backup channel, the banner loader, and the app helpers' loads.
package com.evtaza.sdk.tool;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public SplashAdLoader getDefaultLoader(QfqAdSlot slot, Activity activity) {
        return new SplashAdLoader(slot, null);
    }

    public SplashAdLoader getLoader(QfqAdSlot slot, String channel, Activity activity) {
        return new SplashAdLoader(slot, channel);
    }

    public AdLoader createLoader(QfqAdSlot slot, FragmentActivity activity) {
        return new AdLoader(slot);
    }

    public SplashAd loadSplashAd(QfqAdSlot slot, Activity activity) {
        return new SplashAd(slot);
    }

    public VideoAd loadVideoAd(QfqAdSlot slot, Activity activity) {
        return new VideoAd(slot, null, null);
    }

    public VideoAd loadBackupVideoAd(QfqAdSlot slot, String backupCode, String backupDesc, Activity activity) {
        return new VideoAd(slot, backupCode, backupDesc);
    }

    public InterstitialAd loadInterstitialAd(QfqAdSlot slot, Activity activity) {
        return new InterstitialAd(slot);
    }
}
