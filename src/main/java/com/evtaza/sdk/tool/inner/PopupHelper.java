/*
 * Tracks a single dialog in a static field: showing a new one first dismisses whatever is still
 * showing, and dismiss clears the reference even when the dialog had already closed.
 */
package com.evtaza.sdk.tool.inner;

import android.app.Dialog;

/**
 * Keeps the SDK's one open pop-up so it can be closed from elsewhere.
 */
public final class PopupHelper {
    private static Dialog current;

    private PopupHelper() {
    }

    public static void show(Dialog dialog) {
        dismiss();
        current = dialog;
        dialog.show();
    }

    public static void dismiss() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }
}
