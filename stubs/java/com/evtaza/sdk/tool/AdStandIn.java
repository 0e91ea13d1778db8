// Stand-in for the ad networks' shared behaviour (ad networks are a service not rebuilt here):
// a feed or banner ad is a plain "AD" placeholder in its container; events are reported on the
// main thread, in the order a real ad reports them, a short time apart.
package com.evtaza.sdk.tool;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtaza.sdk.tool.model.QfqAdSlot;

final class AdStandIn {
    static final long STEP_MILLIS = 500;
    static final long SPLASH_MILLIS = 1500;
    static final int ERROR_NO_CODE = 40001;
    static final String NO_CODE = "ad code is empty";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdStandIn() {
    }

    static boolean hasCode(QfqAdSlot slot) {
        return slot != null && !TextUtils.isEmpty(slot.getAdCode());
    }

    /** Runs the steps one after another, STEP_MILLIS apart, starting on the next loop. */
    static void steps(Runnable... steps) {
        for (int i = 0; i < steps.length; i++) {
            MAIN.postDelayed(steps[i], i * STEP_MILLIS);
        }
    }

    static void later(Runnable step, long delay) {
        MAIN.postDelayed(step, delay);
    }

    /** Puts the placeholder into the container, replacing what it showed. */
    static TextView placeholder(ViewGroup container) {
        TextView ad = new TextView(container.getContext());
        ad.setText("AD");
        ad.setTag("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setMinHeight((int) (60 * container.getResources().getDisplayMetrics().density));
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return ad;
    }
}
