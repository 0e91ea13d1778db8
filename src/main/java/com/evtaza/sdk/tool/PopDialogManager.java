/*
 * showDialog takes an Activity and passes everything to PopDialog.show, so the feed ad can load;
 * the listener alias adds no methods.
 */
package com.evtaza.sdk.tool;

import android.app.Activity;

/**
 * {@link PopDialog} under the names the component's ad helper uses.
 */
public class PopDialogManager extends PopDialog {

    public interface DialogListener extends DialogCallback {
    }

    public void showDialog(Activity activity, int dialogType, String json, DialogListener listener) {
        show(activity, dialogType, json, listener);
    }
}
