// Stand-in for the ad SDK's banner loader (ad networks are a service not rebuilt here).
package com.evtaza.sdk.tool;

import android.view.ViewGroup;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class BannerAdLoader {
    private final AdLoader loader;
    private ViewGroup container;

    /** The banner listener is the banner loader's listener under another name. */
    public interface BannerAdListener extends AdLoader.AdLoadListener {
    }

    BannerAdLoader(QfqAdSlot slot) {
        loader = new AdLoader(slot);
    }

    public void loadAd(ViewGroup adContainer, BannerAdListener listener) {
        container = adContainer;
        loader.load();
        loader.show(adContainer, listener);
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
