/*
 * ResponseListener only extends ResponseCallback, adding nothing, so it fits any request callback
 * parameter.
 */
package com.evtaza.sdk.tool.inner;

/**
 * Another name of {@link NetworkCallbacks.ResponseCallback}, kept for the callers that use it.
 */
public final class HttpHelper {
    private HttpHelper() {
    }

    public interface ResponseListener extends NetworkCallbacks.ResponseCallback {
    }
}
