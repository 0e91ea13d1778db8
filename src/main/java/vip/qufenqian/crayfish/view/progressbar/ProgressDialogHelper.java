/*
 * Builds and shows a ProgressDialog whose content is an inflated layout; a zero layout id selects
 * the default progress layout.
 */
package vip.qufenqian.crayfish.view.progressbar;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import vip.qfq.common.my.R;

public class ProgressDialogHelper {
    public static ProgressDialog createProgress(Context context, int progressLayoutId, boolean cancelable) {
        return createProgress(context, progressLayoutId, cancelable, "");
    }

    public static ProgressDialog createProgress(Context context, int progressLayoutId, Boolean cancelable, String msg) {
        try {
            if (progressLayoutId == 0) {
                progressLayoutId = R.layout.default_progress_dialog;
            }
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            View mInflate = LayoutInflater.from(context).inflate(progressLayoutId, null);
            ProgressDialog pd = new ProgressDialog(context, R.style.default_loading_dialog);
            // The dialog is shown before setContentView, so the custom view replaces the content
            // the dialog builds while it is being shown.
            pd.show();
            pd.setContentView(mInflate);
            pd.setCancelable(cancelable);
            return pd;
        } catch (Exception e) {
            // Any failure is logged and the method returns null, so callers must check the result.
            Log.e("iws", "ProgressDialog createProgress e:" + e);
        }

        return null;
    }
}
