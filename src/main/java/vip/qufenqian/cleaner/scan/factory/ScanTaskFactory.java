/*
 * Creates a Runnable and leaves the choice of thread to the caller. When run, it walks the
 * installed applications and asks ActivityManager to kill the background processes of every
 * package that is neither a system app nor this app. It counts those packages and hands the count
 * to the callback.
 */
package vip.qufenqian.cleaner.scan.factory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Builds the RAM task: it stops the background processes of the other installed apps (not
 * system apps) and reports how many it asked to stop.
 */
public class ScanTaskFactory {
    public static Runnable create(Context context, ScanTasks.ScanCallback callback) {
        Context app = context.getApplicationContext();
        return () -> {
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            int stopped = 0;
            if (am != null) {
                for (ApplicationInfo info : app.getPackageManager().getInstalledApplications(0)) {
                    // The count is of requests made, not of processes actually stopped; an app
                    // with nothing running still adds one.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(app.getPackageName())) {
                        am.killBackgroundProcesses(info.packageName);
                        stopped++;
                    }
                }
            }
            // A null callback drops the count; when no ActivityManager is available, the reported
            // count is 0.
            if (callback != null) {
                callback.onFinished(stopped);
            }
        };
    }
}
