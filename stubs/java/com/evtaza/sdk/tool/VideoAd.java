// Stand-in for the ad SDK's loaded rewarded video (ad networks are a service not rebuilt here):
// setting its listener plays it.
package com.evtaza.sdk.tool;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class VideoAd {
    private final RewardVideoAdLoader loader;

    /** The rewarded-video listener under the name the app's ad helper uses. */
    public interface AdListener extends RewardVideoAdLoader.RewardVideoAdListener {
    }

    VideoAd(QfqAdSlot slot, String backupCode, String backupDesc) {
        loader = new RewardVideoAdLoader(slot, backupCode, backupDesc);
    }

    public void setAdListener(AdListener listener) {
        loader.loadAd(listener);
    }
}
