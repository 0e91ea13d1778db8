// Stand-in for the ad SDK's interaction (pop-up) ad loader (ad networks are a service not
// rebuilt here): reports the ad shown, then dismissed; an empty ad code reports an error.
package com.evtaza.sdk.tool;

import android.view.ViewGroup;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class InteractionAdLoader {
    private final QfqAdSlot slot;

    public interface InteractionAdListener {
        void onAdShow();

        void onAdClicked();

        void onError(int code, String message);

        void onDismiss();
    }

    InteractionAdLoader(QfqAdSlot slot) {
        this.slot = slot;
    }

    public void loadAd(ViewGroup container, InteractionAdListener listener) {
        if (!AdStandIn.hasCode(slot)) {
            AdStandIn.steps(() -> listener.onError(AdStandIn.ERROR_NO_CODE, AdStandIn.NO_CODE));
            return;
        }
        AdStandIn.steps(listener::onAdShow, listener::onDismiss);
    }
}
