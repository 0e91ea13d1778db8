/*
 * Implements StatisticsLoader by logging each event key and its params under the QfqStatistics
 * debug tag, then forwarding both unchanged to StatisticsSender.
 */
package vip.qfq.component.loader;

import android.util.Log;

import com.evtaza.sdk.tool.inner.StatisticsSender;

import org.json.JSONObject;

import vip.qfq.common.loader.StatisticsLoader;

public class QfqStatisticsLoaderImpl implements StatisticsLoader {

    @Override
    public void send(String codeName, JSONObject params) {
        Log.d("QfqStatistics", "key:" + codeName + (params != null ? " params:" + params.toString() : ""));
        StatisticsSender.send(codeName, params);
    }
}
