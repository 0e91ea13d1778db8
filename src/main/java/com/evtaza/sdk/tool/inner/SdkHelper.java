/*
 * init starts Sensors analytics with the given options and, when the qfq.server property is set,
 * points its upload URL at that server plus sa, adding the separating slash when missing. start
 * only enables data collection on the shared instance that init created.
 */
package com.evtaza.sdk.tool.inner;

import android.app.Application;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * Starts the Sensors analytics SDK. With the {@code qfq.server} setting its data goes to that
 * server's {@code sa} path, like every other request of the app.
 */
public final class SdkHelper {
    private SdkHelper() {
    }

    public static void init(Application application, SAConfigOptions options) {
        SensorsDataAPI.startWithConfigOptions(application, options);
        String server = System.getProperty(NetworkClient.SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            SensorsDataAPI.sharedInstance().setServerUrl((server.endsWith("/") ? server : server + "/") + "sa");
        }
    }

    public static void start() {
        SensorsDataAPI.sharedInstance().enableDataCollect();
    }
}
