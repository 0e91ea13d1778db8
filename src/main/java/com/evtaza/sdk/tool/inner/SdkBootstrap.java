/*
 * start sends one sdk_start event carrying the refresh flag; every later call returns at once
 * because started stays set. setRefresh matters only before that first start, since the flag is
 * read just once.
 */
package com.evtaza.sdk.tool.inner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the SDK's work that needs the storage permission: it reports the start once, and
 * whether the user data is still to be refreshed.
 */
public final class SdkBootstrap {
    private static boolean started;
    private static boolean refresh = true;

    private SdkBootstrap() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        JSONObject params = new JSONObject();
        try {
            params.put("refresh", refresh);
        } catch (JSONException ignored) {
        }
        StatisticsSender.send("sdk_start", params);
    }

    public static void setRefresh(boolean value) {
        refresh = value;
    }
}
