// Stand-in for the ad SDK's full-screen video loader (ad networks are a service not rebuilt
// here): reports the ad shown, then closed; an empty ad code reports an error. In the SDK form
// the common ad manager uses, setting the listener loads and shows the ad.
package com.evtaza.sdk.tool;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class FullScreenAdLoader {
    private final QfqAdSlot slot;

    public interface FullScreenAdListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onSkippedVideo();

        void onError(int code, String message);
    }

    /** The full-screen listener under the name the common ad manager uses. */
    public interface AdListener extends FullScreenAdListener {
    }

    FullScreenAdLoader(QfqAdSlot slot) {
        this.slot = slot;
    }

    public void loadAd(FullScreenAdListener listener) {
        if (!AdStandIn.hasCode(slot)) {
            AdStandIn.steps(() -> listener.onError(AdStandIn.ERROR_NO_CODE, AdStandIn.NO_CODE));
            return;
        }
        AdStandIn.steps(listener::onAdShow, listener::onAdClose);
    }

    public void setAdListener(AdListener listener) {
        loadAd(listener);
    }
}
