// Stand-in for the ad SDK's loaded splash ad (ad networks are a service not rebuilt here).
package com.evtaza.sdk.tool;

import android.view.ViewGroup;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class SplashAd {
    private final SplashAdLoader loader;

    /** The splash listener under the name the app's splash helper uses. */
    public interface AdListener extends SplashAdLoader.SplashAdListener {
    }

    SplashAd(QfqAdSlot slot) {
        loader = new SplashAdLoader(slot, null);
    }

    public void show(ViewGroup container, AdListener listener) {
        loader.loadAd(container, listener);
    }
}
