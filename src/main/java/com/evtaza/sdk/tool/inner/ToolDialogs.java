/*
 * Builds the exit confirmation and reports the user's choice to the listener. The dialog is shown
 * through PopupHelper rather than by calling show on it directly.
 */
package com.evtaza.sdk.tool.inner;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The SDK's exit confirmation.
 */
public final class ToolDialogs {
    private ToolDialogs() {
    }

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The cancel button, the back key and a touch outside all reach onCancel, so the listener
     * cannot tell them apart. The listener must not be null.
     */
    public static void showExit(Activity activity, Listener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("确定要退出吗？")
                .setPositiveButton("退出", (d, w) -> listener.onConfirm())
                .setNegativeButton("取消", (d, w) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        PopupHelper.show(dialog);
    }
}
