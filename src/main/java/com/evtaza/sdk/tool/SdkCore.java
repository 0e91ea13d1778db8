/*
 * Keeps the SDK's static state: the application, the init params, the login token and one
 * LoginListeners. init stores the app and params and then activates; restart activates again with
 * the stored params. Activation posts the params and, on status 0 with a model, hands the model to
 * AdSwitch before telling the listener.
 */
package com.evtaza.sdk.tool;

import android.app.Application;

import com.evtaza.sdk.tool.app.AppStateHolder;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.NetworkCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates the SDK against its server: the reply's model carries the switches and the template
 * that {@link AdSwitch} serves; a non-zero status is a refusal.
 */
public final class SdkCore {
    private static Application application;
    private static InitParams params;
    private static String token;
    private static final LoginListeners LOGIN_LISTENERS = new LoginListeners();

    private SdkCore() {
    }

    public static void init(Application app, InitParams initParams, boolean storageGranted, InitListener listener) {
        // Registers AppStateHolder only when the application changes, so a repeated init with the
        // same app does not register it twice.
        if (application != app) {
            app.registerActivityLifecycleCallbacks(AppStateHolder.getInstance());
        }
        application = app;
        params = initParams;
        activate("sdk/init", storageGranted, listener);
    }

    public static void restart(boolean storageGranted, InitListener listener) {
        activate("sdk/restart", storageGranted, listener);
    }

    private static void activate(String path, boolean storageGranted, InitListener listener) {
        JSONObject body;
        try {
            // A restart before any init finds no params and posts an empty body.
            body = params == null ? new JSONObject() : params.toJson(storageGranted);
        } catch (JSONException e) {
            listener.onQfqInitFailed(e.getMessage());
            return;
        }
        // The storage flag reaches AdSwitch before the request is sent, whatever the reply turns
        // out to be.
        AdSwitch.getInstance().setStorageGranted(storageGranted);
        AdSwitch.getHttpClient().post(null, path, body, new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject model = response.optJSONObject("model");
                if (response.optInt("status", -1) != 0 || model == null) {
                    listener.onQfqInitFailed(response.optString("msg"));
                    return;
                }
                // AdSwitch gets the model before onQfqInitSucceed runs, so the listener already
                // sees the new switches.
                AdSwitch.getInstance().apply(model);
                listener.onQfqInitSucceed();
            }

            @Override
            public void onErrorResponse(String msg) {
                listener.onQfqInitFailed(msg);
            }
        });
    }

    public static LoginListeners getLoginListeners() {
        return LOGIN_LISTENERS;
    }

    public static Application getApplication() {
        return application;
    }

    public static InitParams getParams() {
        return params;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Written by UserManager.onLogin with the token of the logged-in user.
     */
    static void setToken(String value) {
        token = value;
    }
}
