/*
 * Gives JsonCallback as a second name for the network response callback; it adds no methods.
 */
package com.evtaza.sdk.tool.inner;

/**
 * Another name of {@link NetworkCallbacks.ResponseCallback}, kept for the callers that use it.
 */
public final class ToolNetwork {
    private ToolNetwork() {
    }

    public interface JsonCallback extends NetworkCallbacks.ResponseCallback {
    }
}
