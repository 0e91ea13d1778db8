package com.evtaza.sdk.tool.inner;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.evtaza.sdk.tool.SdkCore;
import com.evtaza.sdk.tool.UserManager;
import com.evtaza.sdk.tool.model.QfqUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's facade for the app: statistics, the activation config, the user, the install age.
 */
public final class BrowserLauncher {
    /** New-user offers end this long after the install. */
    static final long INSTALL_EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private BrowserLauncher() {
    }

    public static void logEvent(String event, String value) {
        sendEvent(event, value);
    }

    public static void onEvent(String event, String value) {
        sendEvent(event, value);
    }

    public static void report(String event, String value) {
        sendEvent(event, value);
    }

    public static void recordEvent(String event, String value) {
        sendEvent(event, value);
    }

    public static void track(String event, String value) {
        sendEvent(event, value);
    }

    public static void sendEvent(String event, String value) {
        JSONObject params = new JSONObject();
        try {
            params.put("value", value);
        } catch (JSONException ignored) {
        }
        StatisticsSender.send(event, params);
    }

    /** An app id the server assigned on activation, overriding the configured one; "" for none. */
    public static String getAppId() {
        return config().optString("appId");
    }

    /** A channel the server assigned on activation; "" for none. */
    public static String getChannel() {
        return config().optString("channel");
    }

    public static String getConfig() {
        return AdSwitch.getInstance().getConfig();
    }

    public static int getSdkStatus() {
        return config().optInt("sdkStatus");
    }

    private static JSONObject config() {
        try {
            return new JSONObject(AdSwitch.getInstance().getConfig());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Whether the app was installed longer ago than the new-user period. */
    public static boolean isInstallExpired() {
        if (SdkCore.getApplication() == null) {
            return false;
        }
        try {
            long installed = SdkCore.getApplication().getPackageManager()
                    .getPackageInfo(SdkCore.getApplication().getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed > INSTALL_EXPIRE_MILLIS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getToken() {
        return SdkCore.getToken();
    }

    public static String getUserId() {
        QfqUserInfo user = UserManager.getInstance().getUserInfo();
        return user == null ? "" : user.getId();
    }

    public static String getShareCode() {
        QfqUserInfo user = UserManager.getInstance().getUserInfo();
        return user == null ? "" : user.shareCode;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
