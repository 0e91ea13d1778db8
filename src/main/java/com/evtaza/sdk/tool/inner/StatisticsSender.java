/*
 * Wraps the event name and its params, an empty object for null, into one body and posts it to
 * sdk/event on the SDK host with no callback, so the reply is discarded.
 */
package com.evtaza.sdk.tool.inner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports one statistics event to the SDK server.
 */
public final class StatisticsSender {
    private StatisticsSender() {
    }

    public static void send(String event, JSONObject params) {
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("params", params == null ? new JSONObject() : params);
        } catch (JSONException ignored) {
        }
        AdSwitch.getHttpClient().post(null, "sdk/event", body, null);
    }
}
