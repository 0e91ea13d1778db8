/*
 * Keeps its own HttpClient singleton, distinct from the other named requesters, and adds nothing
 * else.
 */
package com.evtaza.sdk.tool;

/**
 * The SDK requester under the name the reward fragments use.
 */
public class RequestClient extends HttpClient {
    private static final RequestClient INSTANCE = new RequestClient();

    public static RequestClient getInstance() {
        return INSTANCE;
    }
}
