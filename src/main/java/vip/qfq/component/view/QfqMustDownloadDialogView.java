/*
 * Holds an activity and an update model, and show() builds a new AlertDialog each time it is
 * called. The title includes the version only when the model has one, and a fallback message
 * replaces an empty description. Back and outside touches cannot cancel it. Its single button
 * sends the model's apk URL to whatever app handles ACTION_VIEW.
 */
package vip.qfq.component.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evtaza.sdk.tool.model.QfqUpdateModel;

/**
 * The update dialog: it names the new version and downloads its apk; it can't be dismissed, so
 * the update must be taken.
 */
public class QfqMustDownloadDialogView {
    private final Activity activity;
    private final QfqUpdateModel model;

    public QfqMustDownloadDialogView(Activity activity, QfqUpdateModel model) {
        this.activity = activity;
        this.model = model;
    }

    public void show() {
        // An empty or null version leaves just the base title, without a trailing space.
        String title = TextUtils.isEmpty(model.getVersion()) ? "发现新版本" : "发现新版本 " + model.getVersion();
        // setCancelable(false) blocks the back key and outside touches, so the button is the only
        // way to act on the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(TextUtils.isEmpty(model.getDesc()) ? "请更新到最新版本后使用" : model.getDesc())
                .setCancelable(false)
                .setPositiveButton("立即更新", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getApk()))))
                .show();
    }
}
