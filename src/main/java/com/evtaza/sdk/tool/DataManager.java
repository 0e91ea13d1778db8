/*
 * Static access points only. The requester is whatever AdSwitch holds at the time of the call, and
 * the user manager is the shared UserManager singleton.
 */
package com.evtaza.sdk.tool;

import com.evtaza.sdk.tool.inner.AdSwitch;

/**
 * The SDK's requester and user manager, for the component layer.
 */
public final class DataManager {
    private DataManager() {
    }

    public static com.evtaza.sdk.tool.inner.HttpClient getRequester() {
        return AdSwitch.getHttpClient();
    }

    public static UserManager getUserManager() {
        return UserManager.getInstance();
    }
}
