/*
 * Listener only extends ResponseCallback and adds nothing, so it passes as any request callback.
 */
package com.evtaza.sdk.tool.inner;

/**
 * Another name of {@link NetworkCallbacks.ResponseCallback}, kept for the callers that use it.
 */
public final class ResponseHandler {
    private ResponseHandler() {
    }

    public interface Listener extends NetworkCallbacks.ResponseCallback {
    }
}
