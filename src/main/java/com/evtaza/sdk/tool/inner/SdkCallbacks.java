/*
 * ResultCallback only extends ResponseCallback and adds nothing, so it fits any request callback.
 */
package com.evtaza.sdk.tool.inner;

/**
 * Another name of {@link NetworkCallbacks.ResponseCallback}, kept for the callers that use it.
 */
public final class SdkCallbacks {
    private SdkCallbacks() {
    }

    public interface ResultCallback extends NetworkCallbacks.ResponseCallback {
    }
}
