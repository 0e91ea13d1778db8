/*
 * Every request with a callback ends in exactly one of the two methods: the parsed reply object,
 * or an error message.
 */
package com.evtaza.sdk.tool.inner;

import org.json.JSONObject;

/**
 * The one answer shape of every SDK request: the reply's JSON, or an error text.
 */
public final class NetworkCallbacks {
    private NetworkCallbacks() {
    }

    public interface ResponseCallback {
        void onResponse(JSONObject response);

        void onErrorResponse(String msg);
    }
}
