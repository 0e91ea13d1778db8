/*
 * Adds login and coin helpers to the SDK's base client, reading and writing UserManager's current
 * user; isLogin means a user object is present.
 */
package com.evtaza.sdk.tool.inner;

import com.evtaza.sdk.tool.UserManager;

/**
 * The logged-in user's requester ({@link AdSwitch#getHttpClient()}); a null base URL is the
 * SDK's own API host.
 */
public class HttpClient extends com.evtaza.sdk.tool.HttpClient {

    public interface ResponseCallback extends NetworkCallbacks.ResponseCallback {
    }

    public boolean isLogin() {
        return UserManager.getInstance().getUserInfo() != null;
    }

    public void postRequest(String baseUrl, String path, org.json.JSONObject params, NetworkCallbacks.ResponseCallback callback) {
        post(baseUrl, path, params, callback);
    }

    /** Keeps the coin balance the server reported on the logged-in user. */
    public void addCoin(int coin) {
        // Both addCoin and refreshCoin overwrite the stored coin with the given value; without a
        // logged-in user nothing changes.
        refreshCoin(coin);
    }

    public void refreshCoin(int coin) {
        if (UserManager.getInstance().getUserInfo() != null) {
            UserManager.getInstance().getUserInfo().coin = coin;
        }
    }
}
