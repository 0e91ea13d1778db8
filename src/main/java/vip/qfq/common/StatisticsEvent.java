/*
 * Builds an event by chaining put calls and sends it through one static loader shared by all
 * events. create, event, of and get are the same factory, and report is the same as send.
 */
package vip.qfq.common;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.common.loader.StatisticsLoader;

/**
 * One statistics event: a name and its params, handed to the loader when sent. Without a loader
 * the event is dropped.
 */
public class StatisticsEvent {
    /**
     * Static and shared, so setLoader affects every later send, including events built before it
     * was called.
     */
    private static StatisticsLoader loader;
    private final String name;
    private final JSONObject params = new JSONObject();

    private StatisticsEvent(String name) {
        this.name = name;
    }

    public static void setLoader(StatisticsLoader statisticsLoader) {
        loader = statisticsLoader;
    }

    public static StatisticsEvent create(String name) {
        return new StatisticsEvent(name);
    }

    public static StatisticsEvent event(String name) {
        return create(name);
    }

    public static StatisticsEvent of(String name) {
        return create(name);
    }

    public static StatisticsEvent get(String name) {
        return create(name);
    }

    public StatisticsEvent put(String key, Object value) {
        try {
            // A value that put rejects, such as a NaN double, is dropped so the chain goes on.
            params.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public StatisticsEvent param(String key, String value) {
        return put(key, value);
    }

    public void send() {
        // Without a loader the event is lost, not queued. The params object is handed over as it
        // is.
        if (loader != null) {
            loader.send(name, params);
        }
    }

    public void report() {
        send();
    }
}
