/*
 * Reads a QfqPullVideoDialogModel from the intent, shows its preDesc, number and unit as centred
 * text, and finishes itself after adConfig.time seconds.
 */
package com.evtaza.sdk.tool.activity.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.evtaza.sdk.tool.model.deliver.QfqPullVideoDialogModel;

/**
 * The "a video is coming" dialog of type 1: the daily count, shown until the video starts.
 */
public class QfqVideoDialog1Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QfqPullVideoDialogModel model = (QfqPullVideoDialogModel) getIntent().getSerializableExtra("ext_pull_video_dialog_model");
        // Without the model extra, the activity closes at once.
        if (model == null) {
            finish();
            return;
        }
        show(this, model.preDesc + model.number + model.unit, model.adConfig.time);
    }

    static void show(Activity activity, String text, int seconds) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        // This gives 24 dp of padding; at a density of 3 that is 72 px on each side.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        activity.setContentView(view);
        // Negative times count as zero, so the activity closes at once. A time of 5 seconds gives
        // a 5000 ms delay.
        new Handler(Looper.getMainLooper()).postDelayed(activity::finish, Math.max(0, seconds) * 1000L);
    }
}
