/*
 * Static entry points the app calls. The event methods all funnel into sendEvent and
 * StatisticsSender; the config getters re-parse AdSwitch's JSON text on each call; the open and
 * launch variants all end in one Intent to QfqNormalActivity or QfqWebViewActivity; buildParams
 * signs request JSON with the app's md5. Calls without an activity of their own use
 * AppStateHolder's top activity, which attach can seed. The dialog manager and video dialog
 * manager are shared singletons, while pop dialogs, pop dialog managers and created dialog
 * managers are new on every call.
 */
package com.evtaza.sdk.tool.inner;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.evtaza.sdk.tool.DialogManager;
import com.evtaza.sdk.tool.LoginListeners;
import com.evtaza.sdk.tool.PopDialog;
import com.evtaza.sdk.tool.PopDialogManager;
import com.evtaza.sdk.tool.SdkCore;
import com.evtaza.sdk.tool.VideoDialogManager;
import com.evtaza.sdk.tool.activity.QfqNormalActivity;
import com.evtaza.sdk.tool.activity.QfqWebViewActivity;
import com.evtaza.sdk.tool.app.AppStateHolder;
import com.evtaza.sdk.tool.util.StringUtils;
import com.evtaza.sdk.tool.util.UrlConstants;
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

    /**
     * logEvent, onEvent, report, recordEvent and track are identical aliases of sendEvent.
     */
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
        // The value is wrapped as {"value": value}; a null value leaves the key out, because
        // JSONObject.put removes a key when given null.
        JSONObject params = new JSONObject();
        try {
            params.put("value", value);
        } catch (JSONException ignored) {
        }
        StatisticsSender.send(event, params);
    }

    /** An app id the server assigned on activation, overriding the configured one; "" for none. */
    public static String getAppId() {
        // optString yields an empty string both when the key is missing and when config() could
        // not parse the text.
        return config().optString("appId");
    }

    /** A channel the server assigned on activation; "" for none. */
    public static String getChannel() {
        return config().optString("channel");
    }

    public static String getConfig() {
        return AdSwitch.getInstance().getConfig();
    }

    /** How many ads go with the given number of connections ({@code adCount} per connection, 1 by default). */
    public static int getAdCount(int connectTimes) {
        // For example, 3 connections with adCount 2 give 6, and with no adCount key they give 3;
        // the product is an int, so very large values wrap.
        return connectTimes * config().optInt("adCount", 1);
    }

    public static int getSdkStatus() {
        // A missing sdkStatus reads as 0.
        return config().optInt("sdkStatus");
    }

    private static JSONObject config() {
        try {
            // Parses a fresh object each time, so every call sees the latest apply and callers may
            // change the result freely.
            return new JSONObject(AdSwitch.getInstance().getConfig());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Whether the app was installed longer ago than the new-user period. */
    public static boolean isInstallExpired() {
        // Without an application the install counts as fresh, as it does when the package lookup
        // fails.
        if (SdkCore.getApplication() == null) {
            return false;
        }
        try {
            long installed = SdkCore.getApplication().getPackageManager()
                    .getPackageInfo(SdkCore.getApplication().getPackageName(), 0).firstInstallTime;
            // Strictly greater: an app installed exactly seven days (604,800,000 ms) ago is not
            // yet expired.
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
        // No logged-in user yields an empty id rather than null, and the same holds for the share
        // code below.
        return user == null ? "" : user.getId();
    }

    public static String getShareCode() {
        QfqUserInfo user = UserManager.getInstance().getUserInfo();
        return user == null ? "" : user.shareCode;
    }

    public static PopDialog createPopDialog() {
        return new PopDialog();
    }

    public static DialogManager createDialogManager() {
        return new DialogManager();
    }

    public static DialogManager getDialogManager() {
        // Unlike createDialogManager, this returns the one shared instance declared below.
        return DIALOG_MANAGER;
    }

    public static PopDialogManager getPopDialogManager() {
        // Each call builds a new manager, so unlike getDialogManager nothing is shared between
        // callers.
        return new PopDialogManager();
    }

    public static VideoDialogManager getVideoDialogManager() {
        return VIDEO_DIALOG_MANAGER;
    }

    /**
     * These static finals initialise when the class loads, before any static method here can run,
     * even though they are declared after the methods.
     */
    private static final DialogManager DIALOG_MANAGER = new DialogManager();
    private static final VideoDialogManager VIDEO_DIALOG_MANAGER = new VideoDialogManager();

    /** Opens the WeChat mini-program named by the ad code, through the login's launcher. */
    public static void launch(Activity activity, int width, String miniProgramId) {
        // Nothing happens when no launcher is registered or the id is empty; the launcher receives
        // the id with an empty second argument.
        LoginListeners.MiniProgramLauncher launcher = SdkCore.getLoginListeners().getMiniProgramLauncher();
        if (launcher != null && !TextUtils.isEmpty(miniProgramId)) {
            launcher.launch(miniProgramId, "");
        }
    }

    /** Opens the URL in the SDK's web page; {@code pageConfig} is the page's JSON config. */
    public static void open(int webViewType, String url, String pageConfig, Activity activity) {
        // Type 1 picks QfqNormalActivity and any other number QfqWebViewActivity; the URL and page
        // config travel as intent extras.
        Intent intent = new Intent(activity, webViewType == 1 ? QfqNormalActivity.class : QfqWebViewActivity.class)
                .putExtra("ext_webView_from_url", url)
                .putExtra("ext_webView_pageconfig", pageConfig);
        activity.startActivity(intent);
    }

    /** Opens a task's page: the web page of its URL, titled with its name. */
    public static void open(Activity activity, String url, String name, String from, String json) {
        // An empty URL opens nothing; the JSON becomes the page config of a type-0 page.
        if (!TextUtils.isEmpty(url)) {
            open(0, url, json, activity);
        }
    }

    /** Opens a link a dialog or page handed over, in the SDK's web page over the top activity. */
    public static void open(String href) {
        Activity top = AppStateHolder.getInstance().getTopActivity();
        // Opens only links starting with "http" and only while a top activity is alive; otherwise
        // the call is dropped.
        if (top != null && !TextUtils.isEmpty(href) && href.startsWith("http")) {
            open(0, href, null, top);
        }
    }

    public static void launch(String url) {
        // Behaves exactly as open(String).
        open(url);
    }

    public static void launch(int webViewType, String url, String pageConfig, Activity activity) {
        // Unlike the four-argument open it wraps, this refuses an empty URL before starting the
        // activity.
        if (!TextUtils.isEmpty(url)) {
            open(webViewType, url, pageConfig, activity);
        }
    }

    /** Runs a dialog button's action: a link opens in the SDK's web page. */
    public static void handleDialogAction(String action) {
        // The action is treated purely as a link, so an action that is not http does nothing.
        open(action);
    }

    public static boolean isAppInstalled(Activity activity, String packageName, String json) {
        try {
            // NameNotFoundException means not installed; a null activity also answers false
            // through the caught NullPointerException.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The given JSON with the common params every request carries (app id, user id, token,
     * timestamp) and their {@code sign}: MD5 of the sorted "key=value&" pairs and the app's md5.
     */
    public static String buildParams(String json) {
        try {
            // Empty or null input starts from an empty object; text that is not a JSON object
            // lands in the catch and the whole result becomes {}.
            JSONObject params = new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
            params.put("appId", SdkCore.getParams() == null ? "" : SdkCore.getParams().getAppId());
            params.put("userId", getUserId());
            params.put("token", getToken() == null ? "" : getToken());
            params.put("timestamp", System.currentTimeMillis());
            // Any incoming sign is dropped first so it never becomes part of the signed text.
            params.remove("sign");
            java.util.List<String> keys = new java.util.ArrayList<>();
            for (java.util.Iterator<String> it = params.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            // Sorting makes the signature independent of JSONObject's key order; for input {"x":1}
            // the signed text is appId=A&timestamp=T&token=K&userId=U&x=1& followed by the app's
            // md5.
            java.util.Collections.sort(keys);
            StringBuilder text = new StringBuilder();
            for (String key : keys) {
                // Every pair, the last one included, ends with '&', so the md5 suffix follows it
                // directly; nested objects appear through their toString.
                text.append(key).append('=').append(params.opt(key)).append('&');
            }
            text.append(SdkCore.getParams() == null ? "" : SdkCore.getParams().getMd5());
            // The sign is put in after the text is built, so it covers every other key of the
            // returned JSON.
            params.put("sign", md5(text.toString()));
            return params.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static String encodeParams(String json) {
        // encodeParams, process, signJson and getCommonParams are identical aliases of
        // buildParams.
        return buildParams(json);
    }

    public static String process(String json) {
        return buildParams(json);
    }

    public static String signJson(String json) {
        return buildParams(json);
    }

    public static String getCommonParams(String json) {
        return buildParams(json);
    }

    private static String md5(String text) {
        try {
            // Two lower-case hex digits per byte give a 32-character string; %02x prints a
            // negative byte in its unsigned two-digit form.
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java runtime must provide MD5, so this empty fallback is not expected to be
            // reached.
            return "";
        }
    }

    /** Makes the app's main screen the host of the SDK's pages and pop-ups. */
    public static void attach(Activity activity) {
        // Reuses the lifecycle callback so the activity becomes the top one even if it was created
        // before tracking began.
        AppStateHolder.getInstance().onActivityCreated(activity, null);
    }

    /** Opens the SDK's named page (e.g. "phoneinfo") with its JSON params. */
    public static void openPage(Activity activity, String pageName, String json) {
        // The JSON is URI-encoded into the single params query value; null becomes {}.
        String url = UrlConstants.DEFAULT_URL + "page/" + pageName + "?params=" + android.net.Uri.encode(json == null ? "{}" : json);
        open(0, url, null, activity);
    }

    public static void setStatusBarStyle(Activity activity, boolean translucent, Integer color, boolean dark) {
        StringUtils.setStatusBar(activity, translucent, color, dark);
    }

    public static boolean isNotchScreen(Activity activity) {
        // Cutouts exist only from API 28 (P); before that, or while the view has no window insets,
        // the answer is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow().getDecorView().getRootWindowInsets() == null) {
            return false;
        }
        return activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
    }

    public static int getNotchHeight(Activity activity) {
        if (!isNotchScreen(activity)) {
            return 0;
        }
        // Takes the larger of the cutout's safe top inset and the status bar height, and 0 without
        // a cutout.
        return Math.max(activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop(),
                getStatusBarHeight(activity));
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it is
        // absent, and 0 pixels are returned.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
