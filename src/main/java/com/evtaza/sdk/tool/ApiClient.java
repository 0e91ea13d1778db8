/*
 * Keeps its own HttpClient singleton, separate from HttpClient.getInstance(), and adds no
 * behaviour.
 */
package com.evtaza.sdk.tool;

/**
 * The SDK requester under the name the user-centre and red-packet screens use.
 */
public class ApiClient extends HttpClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }
}
