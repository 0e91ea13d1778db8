/*
 * Static shortcuts to the AdManager singleton and to the base HttpClient singleton, not to any of
 * its named subclasses.
 */
package com.evtaza.sdk.tool;

/**
 * The SDK's ad manager and API under the names the promo code uses.
 */
public final class SdkManager {
    private SdkManager() {
    }

    public static AdManager getAdManager() {
        return AdManager.getInstance();
    }

    public static HttpClient getApi() {
        return HttpClient.getInstance();
    }
}
