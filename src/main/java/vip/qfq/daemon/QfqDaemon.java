/*
 * Runs an app-supplied start callback on the main thread. The callback is not stored, and each
 * setCallback call schedules exactly one run.
 */
package vip.qfq.daemon;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the app's background work running: once the process is up it calls back the app, which
 * starts its services.
 */
public final class QfqDaemon {
    private QfqDaemon() {
    }

    public interface Callback {
        void onStart();
    }

    /** The callback runs on the main thread once the app has finished starting. */
    public static void setCallback(Callback callback) {
        // Posting delays the run until the current main-thread message has finished, for example
        // until Application.onCreate returns when it is called from there.
        new Handler(Looper.getMainLooper()).post(callback::onStart);
    }
}
