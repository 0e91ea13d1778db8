/*
 * Holds the app details that go into SdkCore's activation body. They are filled through Builder
 * and turned into JSON by toJson, which also adds the storage permission state given on each call.
 */
package com.evtaza.sdk.tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app tells the SDK's server when it activates.
 */
public class InitParams {
    private String appId;
    private String appName;
    private String channel;
    private String version;
    private String packageName;
    private String md5;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public String getMd5() {
        return md5;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * org.json's put drops a key whose value is null, so unset string fields are left out of the
     * body rather than sent empty. debug is always present and is false unless set.
     */
    JSONObject toJson(boolean storageGranted) throws JSONException {
        return new JSONObject()
                .put("appId", appId)
                .put("appName", appName)
                .put("channel", channel)
                .put("version", version)
                .put("packageName", packageName)
                .put("md5", md5)
                .put("debug", debug)
                .put("storageGranted", storageGranted);
    }

    /**
     * Every setter writes into one shared instance, and build returns that same object. Setters
     * called after build therefore still change the built params, and two builds return one
     * object.
     */
    public static class Builder {
        private final InitParams params = new InitParams();

        public Builder setAppId(String appId) {
            params.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            params.appName = appName;
            return this;
        }

        public Builder setChannel(String channel) {
            params.channel = channel;
            return this;
        }

        public Builder setVersion(String version) {
            params.version = version;
            return this;
        }

        public Builder setPackageName(String packageName) {
            params.packageName = packageName;
            return this;
        }

        public Builder setMd5(String md5) {
            params.md5 = md5;
            return this;
        }

        public Builder setDebug(boolean debug) {
            params.debug = debug;
            return this;
        }

        public InitParams build() {
            return params;
        }
    }
}
