/*
 * Holds the current user and a list of waiting login callbacks. onLogin, reached through
 * LoginListeners.send, replaces the user, updates SdkCore's token and notifies the waiters once.
 */
package com.evtaza.sdk.tool;

import com.evtaza.sdk.tool.model.QfqUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's logged-in user. Callbacks added while nobody is logged in hear the next login.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private final List<LoginListeners.LoginCallback> loginCallbacks = new ArrayList<>();
    private QfqUserInfo userInfo;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public QfqUserInfo getUserInfo() {
        return userInfo;
    }

    public void addLoginCallback(LoginListeners.LoginCallback callback) {
        loginCallbacks.add(callback);
    }

    /**
     * The list is copied and cleared before anyone is notified. Each callback therefore hears one
     * login only, and a callback that adds itself again waits for the next one. Waiters get null
     * backData.
     */
    void onLogin(QfqUserInfo user) {
        userInfo = user;
        SdkCore.setToken(user.token);
        List<LoginListeners.LoginCallback> waiting = new ArrayList<>(loginCallbacks);
        loginCallbacks.clear();
        for (LoginListeners.LoginCallback callback : waiting) {
            callback.loginSucceed(user, null);
        }
    }

    /** Binds this device's account to the logged-in user (or to the given id) and logs in again. */
    public void bind(LoginListeners.LoginCallback callback) {
        bind(null, callback);
    }

    /**
     * A null id is sent as an empty string. The reply goes through send, so a successful bind also
     * replaces the current user.
     */
    public void bind(String toBindId, LoginListeners.LoginCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("toBindId", toBindId == null ? "" : toBindId);
        } catch (JSONException e) {
            callback.loginFailed(e.getMessage());
            return;
        }
        SdkCore.getLoginListeners().send("sdk/bind", body, callback);
    }
}
