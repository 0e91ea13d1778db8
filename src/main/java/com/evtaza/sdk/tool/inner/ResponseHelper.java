/*
 * Callback only extends ResponseCallback, adding nothing, so it works as any request callback.
 */
package com.evtaza.sdk.tool.inner;

/**
 * Another name of {@link NetworkCallbacks.ResponseCallback}, kept for the callers that use it.
 */
public final class ResponseHelper {
    private ResponseHelper() {
    }

    public interface Callback extends NetworkCallbacks.ResponseCallback {
    }
}
