// Stand-in name of the ad SDK's interaction ad listener (ad networks are a service not rebuilt here).
package com.evtaza.sdk.tool;

public final class InteractionAd {
    private InteractionAd() {
    }

    public interface Listener extends InteractionAdLoader.InteractionAdListener {
    }
}
