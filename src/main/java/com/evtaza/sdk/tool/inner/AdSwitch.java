/*
 * Holds the activation reply as a JSON config plus a parsed QfqTemplate. Each switch is answered
 * with optBoolean, so a missing or non-boolean key reads false. apply replaces both wholesale, so
 * a reply without config resets every switch. The one shared HttpClient lives here, and the update
 * request draws on the remembered permission flags and the host app's version name.
 */
package com.evtaza.sdk.tool.inner;

import android.content.pm.PackageManager;

import com.evtaza.sdk.tool.SdkCore;
import com.evtaza.sdk.tool.model.QfqTemplate;
import com.evtaza.sdk.tool.model.QfqUpdateModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The switches and template the SDK server sent on activation, and the logged-in requester.
 */
public class AdSwitch {
    private static final AdSwitch INSTANCE = new AdSwitch();
    /**
     * One requester shared by the whole SDK; request and StatisticsSender both go through it.
     */
    private static final HttpClient HTTP_CLIENT = new HttpClient();
    private JSONObject config = new JSONObject();
    private QfqTemplate template;
    private boolean storageGranted;
    private boolean phoneStateGranted;

    public interface UpdateCallback {
        void onResult(QfqUpdateModel model);
    }

    public static AdSwitch getInstance() {
        return INSTANCE;
    }

    public static HttpClient getHttpClient() {
        return HTTP_CLIENT;
    }

    /** Takes the activation reply's model: {@code config} switches and the {@code template}. */
    public void apply(JSONObject model) {
        JSONObject newConfig = model.optJSONObject("config");
        // A missing config becomes an empty object rather than null, so the getters below need no
        // null check.
        config = newConfig == null ? new JSONObject() : newConfig;
        JSONObject json = model.optJSONObject("template");
        // Gson maps the template through its JSON text; a reply without a template clears the
        // previous one.
        template = json == null ? null : new Gson().fromJson(json.toString(), QfqTemplate.class);
    }

    public String getConfig() {
        // Returns text, so BrowserLauncher re-parses it into its own object on every read.
        return config.toString();
    }

    public boolean isEnabled() {
        return config.optBoolean("enabled");
    }

    public boolean useRemoteConfig() {
        return config.optBoolean("remoteConfig");
    }

    public boolean isSwitchOn() {
        return config.optBoolean("switchOn");
    }

    public boolean isFreeTrafficEnabled() {
        return config.optBoolean("freeTraffic");
    }

    public QfqTemplate getTemplate() {
        return template;
    }

    public void setStorageGranted(boolean granted) {
        storageGranted = granted;
    }

    public void setPhoneStateGranted(boolean granted) {
        phoneStateGranted = granted;
    }

    public void request(String baseUrl, String path, JSONObject params, HttpHelper.ResponseListener listener) {
        HTTP_CLIENT.request(baseUrl, path, params, listener);
    }

    /** Asks the server for a newer apk than the installed version; a failure answers null. */
    public void requestUpdate(UpdateCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // An empty version name is sent when the package lookup fails.
            params.put("version", versionName());
            params.put("storageGranted", storageGranted);
            params.put("phoneStateGranted", phoneStateGranted);
        } catch (JSONException ignored) {
        }
        HTTP_CLIENT.post(null, "sdk/update", params, new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject model = response.optJSONObject("model");
                // Only status 0 with a model counts as an update. A missing status defaults to -1,
                // so a non-zero status, no status, or {"status":0} without a model all yield null.
                callback.onResult(response.optInt("status", -1) != 0 || model == null ? null
                        : new Gson().fromJson(model.toString(), QfqUpdateModel.class));
            }

            @Override
            public void onErrorResponse(String msg) {
                // Network and HTTP errors reach the callback as null as well, the same answer as
                // no update.
                callback.onResult(null);
            }
        });
    }

    private static String versionName() {
        try {
            return SdkCore.getApplication().getPackageManager()
                    .getPackageInfo(SdkCore.getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "";
        }
    }
}
