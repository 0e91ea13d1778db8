/*
 * Picks each API base URL from one static debug switch and defaults to the production hosts. The
 * last three getters pass straight to ApiAddress and ignore that switch.
 */
package api;

import vip.qfq.component.user.ApiAddress;

/**
 * The app's API hosts. Every getter ends in "/", so paths are appended as they are; test hosts
 * are used while debug is set.
 */
public class ApiConfig {
    /**
     * False until setDebug is called. Services built earlier keep the URL they read, because they
     * read it only once, at creation.
     */
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /** The walking, pendant and speed-test host. */
    public static String getBaseUrl() {
        return debug ? "http://walk-test.service.example/" : "https://walk.service.example/";
    }

    /** The reward host (time awards, sign-in rewards). */
    public static String getDrUrl() {
        return debug ? "http://dr-test.service.example/" : "https://dr.service.example/";
    }

    /** The red-packet host. */
    public static String getHost() {
        return debug ? "http://hb-test.service.example/" : "https://hb.service.example/";
    }

    /** The sign-in host. */
    public static String getApiHost() {
        return debug ? "http://api-test.service.example/" : "https://api.service.example/";
    }

    public static String getQfqDataApi() {
        return ApiAddress.getQfqDataApi();
    }

    public static String getQfqRewardDataHost() {
        return ApiAddress.getQfqRewardDataHost();
    }

    public static String getQfqWeb3Domain() {
        return ApiAddress.getQfqWeb3Domain();
    }
}
