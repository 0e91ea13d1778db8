/*
 * App-side sink for statistics events, each a code name with JSON params.
 */
package vip.qfq.common.loader;

import org.json.JSONObject;

public interface StatisticsLoader {
    void send(String codeName, JSONObject params);
}
