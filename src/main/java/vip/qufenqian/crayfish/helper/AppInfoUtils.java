/*
 * Formats numbers for display and answers small questions about apps and time. Every byte
 * formatter ends in FileUtils.formatSize, so sizes, traffic and speeds all read alike.
 * formatDuration drops leading units that are zero. getTimeRange turns a period into a start and
 * an end in milliseconds, which the usage queries in OverlayPermissionUtil pass on to the system
 * statistics.
 */
package vip.qufenqian.crayfish.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Locale;

import vip.qufenqian.cleaner.util.FileUtils;
import vip.qufenqian.crayfish.constant.AppUsageSortConstant;

/**
 * App facts and the text forms of sizes, traffic, speed and durations.
 */
public class AppInfoUtils {
    /** Bytes as "12.5 MB". */
    public static String formatSize(long bytes) {
        return FileUtils.formatSize(bytes);
    }

    /**
     * formatBytes, formatFlow, formatTraffic and formatSpeed are the same call under the names
     * their callers use; formatSpeed adds nothing for a time unit.
     */
    public static String formatBytes(long bytes) {
        return formatSize(bytes);
    }

    public static String formatFlow(long bytes) {
        return formatSize(bytes);
    }

    public static String formatTraffic(long bytes) {
        return formatSize(bytes);
    }

    public static String formatSpeed(long bytes) {
        return formatSize(bytes);
    }

    /** Milliseconds as "1小时2分3秒", leaving out leading zero parts. */
    public static String formatDuration(long millis) {
        // Negative input counts as zero, and milliseconds below a whole second are dropped. For
        // example, 3,723,999 ms gives s = 3723, then h = 1, m = 2 and sec = 3, which prints
        // "1小时2分3秒".
        long s = Math.max(0, millis) / 1000;
        long h = s / 3600, m = s % 3600 / 60, sec = s % 60;
        if (h > 0) {
            return String.format(Locale.CHINA, "%d小时%d分%d秒", h, m, sec);
        }
        // Under an hour the hour part is left out: 65 s gives "1分5秒", and 59 s falls through to
        // "59秒".
        if (m > 0) {
            return String.format(Locale.CHINA, "%d分%d秒", m, sec);
        }
        return sec + "秒";
    }

    public static boolean isSystemApp(int flags) {
        // An app counts as a system app when it is on the system image or is an updated system
        // app; either flag alone is enough.
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /** The app's label, or the package name when it is not installed. */
    public static String getAppLabel(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** {start, end} in milliseconds of the period: today and this week/month end now. */
    public static long[] getTimeRange(AppUsageSortConstant period) {
        // Every period starts from today's local midnight, built by zeroing the time fields of the
        // current moment.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        switch (period) {
            case YESTERDAY:
                // Yesterday is the only closed range. It ends at today's midnight and starts one
                // day earlier, so it never includes any of today.
                long end = start.getTimeInMillis();
                start.add(Calendar.DAY_OF_YEAR, -1);
                return new long[]{start.getTimeInMillis(), end};
            case THIS_WEEK:
                // With Monday as the first day, setting DAY_OF_WEEK to Monday picks the Monday of
                // the current week. If that still lands after now, the check below steps back one
                // week, so the range never starts in the future.
                start.setFirstDayOfWeek(Calendar.MONDAY);
                start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                if (start.getTimeInMillis() > now) {
                    start.add(Calendar.WEEK_OF_YEAR, -1);
                }
                return new long[]{start.getTimeInMillis(), now};
            case MONTH:
                // The month starts at midnight on its first day. The default case covers the
                // remaining periods, which run from today's midnight to now.
                start.set(Calendar.DAY_OF_MONTH, 1);
                return new long[]{start.getTimeInMillis(), now};
            default:
                return new long[]{start.getTimeInMillis(), now};
        }
    }
}
