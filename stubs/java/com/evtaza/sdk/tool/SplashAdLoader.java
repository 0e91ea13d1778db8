// Stand-in for the ad SDK's splash ad loader (ad networks are a service not rebuilt here):
// reports the ad shown, then skipped after a short time; an empty ad code reports an error.
package com.evtaza.sdk.tool;

import android.view.ViewGroup;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class SplashAdLoader {
    private final QfqAdSlot slot;
    private final String channel;

    public interface SplashAdListener {
        void onError(int code, String message, String backupChannel);

        void onAdShow();

        void onAdClicked();

        void onTimeout();

        void onSkip();
    }

    /** The splash listener under the name the splash manager uses. */
    public interface AdListener extends SplashAdListener {
    }

    SplashAdLoader(QfqAdSlot slot, String channel) {
        this.slot = slot;
        this.channel = channel;
    }

    public void loadAd(ViewGroup container, SplashAdListener listener) {
        AdStandIn.steps(() -> {
            if (!AdStandIn.hasCode(slot) || container == null) {
                listener.onError(AdStandIn.ERROR_NO_CODE, AdStandIn.NO_CODE, null);
                return;
            }
            AdStandIn.placeholder(container).setOnClickListener(v -> listener.onAdClicked());
            listener.onAdShow();
            AdStandIn.later(listener::onSkip, AdStandIn.SPLASH_MILLIS);
        });
    }

    public void show(ViewGroup container, AdListener listener) {
        loadAd(container, listener);
    }
}
