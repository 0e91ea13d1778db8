/*
 * Reports whether shared external storage is mounted, and how many bytes are free on the internal
 * data partition and on the app's external downloads directory. The external size is -1 when that
 * storage is not mounted.
 */
package vip.qfq.component.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class QfqMemoryStatus {

    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and gives false.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableInternalMemorySize() {
        File dataDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDir.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Both values are longs before the multiply, so large partitions do not overflow an int:
        // 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes.
        return availableBlocks * blockSize;
    }

    public static long getAvailableExternalMemorySize(Context context) {
        if (externalMemoryAvailable()) {
            // Measures the partition holding the app's own downloads folder, not a public
            // directory.
            File externalStorageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            StatFs statFs = new StatFs(externalStorageDirectory.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }
}
