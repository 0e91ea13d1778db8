/*
 * Delegates to FileUtils.formatSize, so both give the same text for the same byte count.
 */
package vip.qufenqian.crayfish.format;

import vip.qufenqian.cleaner.util.FileUtils;

/** Sizes as "number unit" ("12.5 MB"). */
public class SizeFormatter {
    public static String formatSizeWithUnit(long bytes) {
        return FileUtils.formatSize(bytes);
    }
}
