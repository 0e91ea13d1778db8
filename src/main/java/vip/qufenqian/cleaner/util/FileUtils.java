/*
 * Formats byte counts for display and checks whether a path exists.
 */
package vip.qufenqian.cleaner.util;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    public static String formatSize(long sizeInByte) {
        // Thresholds use powers of 1024. Above 100 the MB and KB branches drop the decimal: 150 MB
        // prints as "150 MB", 50.5 MB as "50.5 MB". GB always keeps one decimal.
        if (sizeInByte >= 1024 * 1024 * 1024) {
            float f = 1f * sizeInByte / (1024 * 1024 * 1024);
            return String.format(Locale.getDefault(), "%.1f GB", f);
        } else if (sizeInByte >= 1024 * 1024) {
            float f = 1f * sizeInByte / (1024 * 1024);
            String format = "%.1f MB";
            if (f > 100f) {
                format = "%.0f MB";
            }
            return String.format(format, f);
        } else if (sizeInByte >= 1024) {
            float f = 1f * sizeInByte / 1024;
            String format = "%.1f KB";
            if (f > 100f) {
                format = "%.0f KB";
            }
            return String.format(format, f);
        } else {
            return String.format(Locale.getDefault(), "%d B", sizeInByte);
        }
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean pathExists(String path) {
        boolean ok = false;
        if (!TextUtils.isEmpty(path)) {
            ok = true;
        }
        // The && short-circuits, so a null or empty path returns false without building a File,
        // which would throw on null.
        return ok && fileExists(new File(path));
    }
}
