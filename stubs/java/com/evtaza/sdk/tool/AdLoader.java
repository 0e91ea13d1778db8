// Stand-in for the ad SDK's banner loader of AdManager.createLoader (ad networks are a service
// not rebuilt here): load() prepares, show() puts the placeholder into the view and reports it,
// destroy() releases it.
package com.evtaza.sdk.tool;

import android.view.ViewGroup;

import com.evtaza.sdk.tool.model.QfqAdSlot;

public class AdLoader {
    private final QfqAdSlot slot;
    private boolean loaded;

    public interface AdLoadListener {
        void onAdShow();

        void onAdClicked();

        void onError(int code, String message);

        void onDislikeClose();
    }

    AdLoader(QfqAdSlot slot) {
        this.slot = slot;
    }

    public void load() {
        loaded = AdStandIn.hasCode(slot);
    }

    public void destroy() {
        loaded = false;
    }

    public void show(ViewGroup container, AdLoadListener listener) {
        AdStandIn.steps(() -> {
            if (!loaded || container == null) {
                listener.onError(AdStandIn.ERROR_NO_CODE, AdStandIn.NO_CODE);
                return;
            }
            AdStandIn.placeholder(container).setOnClickListener(v -> listener.onAdClicked());
            listener.onAdShow();
        });
    }
}
