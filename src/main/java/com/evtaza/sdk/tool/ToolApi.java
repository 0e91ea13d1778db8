/*
 * Adds an exit prompt to its own HttpClient singleton.
 */
package com.evtaza.sdk.tool;

import android.app.Activity;

import com.evtaza.sdk.tool.app.AppStateHolder;
import com.evtaza.sdk.tool.inner.ToolDialogs;

/**
 * The SDK requester and exit confirmation under the names the main screen uses.
 */
public class ToolApi extends HttpClient {
    private static final ToolApi INSTANCE = new ToolApi();

    public static ToolApi getInstance() {
        return INSTANCE;
    }

    /** Asks the user on the top activity whether to exit; the listener hears the answer. */
    public void setExitListener(ToolDialogs.Listener listener) {
        // The prompt is shown immediately, and the listener is not stored. With no top activity,
        // or one that is finishing, no prompt appears and the listener is not called.
        Activity top = AppStateHolder.getInstance().getTopActivity();
        if (top != null && !top.isFinishing()) {
            ToolDialogs.showExit(top, listener);
        }
    }
}
