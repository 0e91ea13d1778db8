// Stand-in for the ad SDK's feed ad loader (ad networks are a service not rebuilt here): puts a
// placeholder into the container and reports it shown; an empty ad code reports an error.
package com.evtaza.sdk.tool;

import android.view.ViewGroup;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class FeedAdLoader {
    private final QfqAdSlot slot;
    private ViewGroup container;

    public interface FeedAdListener {
        void onAdShow();

        void onAdClicked();

        void onError(int code, String message);
    }

    FeedAdLoader(QfqAdSlot slot) {
        this.slot = slot;
    }

    public void loadAd(ViewGroup adContainer, FeedAdListener listener) {
        container = adContainer;
        AdStandIn.steps(() -> {
            if (!AdStandIn.hasCode(slot) || container == null) {
                listener.onError(AdStandIn.ERROR_NO_CODE, AdStandIn.NO_CODE);
                return;
            }
            AdStandIn.placeholder(container).setOnClickListener(v -> listener.onAdClicked());
            listener.onAdShow();
        });
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }
}
