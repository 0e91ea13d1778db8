/*
 * Binds to the main looper, so posted work runs on the UI thread whichever thread creates the
 * handler.
 */
package com.evtaza.sdk.tool.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread.
 */
public class UiHandler extends Handler {
    public UiHandler() {
        super(Looper.getMainLooper());
    }
}
