/*
 * Installs click listeners that let a click through only if at least INTERVAL_MILLIS have passed
 * since the last click that was let through.
 */
package vip.qufenqian.crayfish.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that drop repeats within a second of the last handled click.
 */
public class ViewClicks {
    /**
     * The minimum gap, in milliseconds, between two handled clicks.
     */
    static final long INTERVAL_MILLIS = 1000;

    public interface OnClick {
        void accept(Object view);
    }

    public static void throttleClick(View view, OnClick onClick) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // Starts one interval in the past so the very first click always passes, even when
            // elapsedRealtime is still small just after boot.
            private long last = -INTERVAL_MILLIS;

            @Override
            public void onClick(View v) {
                // elapsedRealtime moves forward steadily and ignores wall-clock changes, so
                // setting the clock cannot block or release clicks.
                long now = SystemClock.elapsedRealtime();
                // With clicks at 5000, 5400 and 6000 ms, the first is handled, the second is
                // dropped (400 < 1000), and the third is handled (1000 ≥ 1000).
                if (now - last >= INTERVAL_MILLIS) {
                    last = now;
                    onClick.accept(v);
                }
            }
        });
    }
}
