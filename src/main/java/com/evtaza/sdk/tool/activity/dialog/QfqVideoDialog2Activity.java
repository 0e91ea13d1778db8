/*
 * Unpacks the type-2 video dialog model from the launching intent and passes its two text lines,
 * joined by a newline, with the ad config's time to QfqVideoDialog1Activity.show; without a model
 * the activity finishes at once.
 */
package com.evtaza.sdk.tool.activity.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.evtaza.sdk.tool.model.deliver.QfqPullVideoDialog2Model;

/**
 * The "a video is coming" dialog of type 2: its two lines, shown until the video starts.
 */
public class QfqVideoDialog2Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QfqPullVideoDialog2Model model = (QfqPullVideoDialog2Model) getIntent().getSerializableExtra("ext_pull_video_dialog_2_model");
        if (model == null) {
            finish();
            return;
        }
        QfqVideoDialog1Activity.show(this, model.text1 + "\n" + model.text2, model.adConfig.time);
    }
}
