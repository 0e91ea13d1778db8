/*
 * Formats the current time by a pattern, turns a second count into a clock-style duration, and
 * tells whether two millisecond times fall on the same calendar day.
 */
package vip.qufenqian.crayfish.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** Now, in the given pattern (e.g. "yyyy-MM-dd" as a daily key). */
    public static String formatNow(String pattern) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // must not be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String format(String pattern) {
        return formatNow(pattern);
    }

    /** Seconds as mm:ss, or HH:mm:ss from an hour on. */
    public static String formatDuration(long seconds) {
        // Negative input counts as zero. For 3725 seconds: 3725/3600 = 1, 3725%3600/60 = 2,
        // 3725%60 = 5, giving "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }
        // Under an hour, 125 gives 125/60 = 2 and 125%60 = 5, so "02:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time2);
        // Both calendars use the default time zone, so the answer can change with the zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
