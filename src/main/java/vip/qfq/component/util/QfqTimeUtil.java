/*
 * Formats a number of seconds as a clock string, using one shared instance.
 */
package vip.qfq.component.util;

import android.content.Context;

import java.util.Locale;

public class QfqTimeUtil {
    private static final QfqTimeUtil INSTANCE = new QfqTimeUtil();

    public static QfqTimeUtil getInstance(Context context) {
        return INSTANCE;
    }

    /** Seconds as HH:mm:ss. */
    public String timeConversion(int seconds) {
        // Negative input is treated as 0, so the result is never "-1"-style output.
        int s = Math.max(0, seconds);
        // Hours do not wrap at 24. For example, 3725 gives 01:02:05 and 90000 gives 25:00:00.
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }
}
