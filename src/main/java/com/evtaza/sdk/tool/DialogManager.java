/*
 * Adds a listener alias and release(), which only calls destroy().
 */
package com.evtaza.sdk.tool;

/**
 * {@link PopDialog} under the names the check-in dialogs use.
 */
public class DialogManager extends PopDialog {

    public interface DialogListener extends DialogCallback {
    }

    public void release() {
        destroy();
    }
}
