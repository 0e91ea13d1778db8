/*
 * Listener only extends ResponseCallback and adds nothing, so it serves wherever a request
 * callback is expected.
 */
package com.evtaza.sdk.tool.inner;

/**
 * Another name of {@link NetworkCallbacks.ResponseCallback}, kept for the callers that use it.
 */
public final class JsonRequest {
    private JsonRequest() {
    }

    public interface Listener extends NetworkCallbacks.ResponseCallback {
    }
}
