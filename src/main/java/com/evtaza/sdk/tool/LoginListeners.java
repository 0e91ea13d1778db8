/*
 * Sends login and bind requests and turns each reply into a QfqUserInfo. login builds the body and
 * calls send; UserManager.bind also goes through send, so both update the shared user the same
 * way. It also stores a mini-program launcher for callers to fetch.
 */
package com.evtaza.sdk.tool;

import android.provider.Settings;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.NetworkCallbacks;
import com.evtaza.sdk.tool.model.QfqUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the device's user in (with a WeChat openid when there is one) and binds accounts; the
 * logged-in user and token are kept by {@link UserManager}.
 */
public class LoginListeners {
    private MiniProgramLauncher miniProgramLauncher;

    public interface LoginCallback {
        void loginSucceed(QfqUserInfo user, String backData);

        void loginFailed(String errMsg);
    }

    /** Opens a WeChat mini-program for the pages that ask for one. */
    public interface MiniProgramLauncher {
        void launch(String userName, String path);
    }

    public void login(String openId, JSONObject extra, LoginCallback callback) {
        // The caller's extra object is used itself, not copied, so openId and deviceId are written
        // into it. A null openId is sent as an empty string.
        JSONObject body = extra == null ? new JSONObject() : extra;
        try {
            body.put("openId", openId == null ? "" : openId);
            // deviceId is added only after SdkCore.init has stored an application.
            if (SdkCore.getApplication() != null) {
                body.put("deviceId", Settings.Secure.getString(
                        SdkCore.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        } catch (JSONException e) {
            callback.loginFailed(e.getMessage());
            return;
        }
        send("sdk/login", body, callback);
    }

    void send(String path, JSONObject body, LoginCallback callback) {
        AdSwitch.getHttpClient().post(null, path, body, new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject model = response.optJSONObject("model");
                // A missing status reads as -1, so only an explicit status 0 together with a model
                // object counts as success.
                if (response.optInt("status", -1) != 0 || model == null) {
                    callback.loginFailed(response.optString("msg"));
                    return;
                }
                QfqUserInfo user = QfqUserInfo.fromJson(model);
                // UserManager is updated before the caller hears back, so getUserInfo and
                // SdkCore.getToken already hold the new user inside loginSucceed.
                UserManager.getInstance().onLogin(user);
                callback.loginSucceed(user, response.toString());
            }

            @Override
            public void onErrorResponse(String msg) {
                callback.loginFailed(msg);
            }
        });
    }

    public void setMiniProgramLauncher(MiniProgramLauncher launcher) {
        miniProgramLauncher = launcher;
    }

    public MiniProgramLauncher getMiniProgramLauncher() {
        return miniProgramLauncher;
    }
}
