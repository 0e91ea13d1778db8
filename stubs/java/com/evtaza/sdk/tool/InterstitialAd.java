// Stand-in for the ad SDK's interstitial ad (ad networks are a service not rebuilt here):
// setting its listener shows it, then it closes.
package com.evtaza.sdk.tool;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class InterstitialAd {
    private final FullScreenAdLoader loader;

    /** The interstitial listener is the full-screen listener under another name. */
    public interface AdListener extends FullScreenAdLoader.FullScreenAdListener {
    }

    InterstitialAd(QfqAdSlot slot) {
        loader = new FullScreenAdLoader(slot);
    }

    public void setAdListener(AdListener listener) {
        loader.loadAd(listener);
    }
}
