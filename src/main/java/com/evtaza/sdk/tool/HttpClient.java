/*
 * Adds two posting methods to NetworkClient and keeps a singleton; each subclass keeps its own
 * separate instance.
 */
package com.evtaza.sdk.tool;

import com.evtaza.sdk.tool.inner.NetworkCallbacks;
import com.evtaza.sdk.tool.inner.NetworkClient;

import org.json.JSONObject;

/**
 * The SDK's shared requester; {@link #request} posts its params.
 */
public class HttpClient extends NetworkClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * This method and requestCharge both hand their arguments straight to post, so they differ
     * only in name.
     */
    public void request(String baseUrl, String path, JSONObject params, NetworkCallbacks.ResponseCallback callback) {
        post(baseUrl, path, params, callback);
    }

    /** A reward ("charge") request: posted like any other. */
    public void requestCharge(String baseUrl, String path, JSONObject params, NetworkCallbacks.ResponseCallback callback) {
        post(baseUrl, path, params, callback);
    }
}
