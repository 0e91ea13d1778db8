/*
 * Holder with a private constructor; it only namespaces the ScanCallback interface that
 * ScanTaskFactory reports through.
 */
package vip.qufenqian.cleaner.scan.factory;

/**
 * The cleaner's background tasks and what they report.
 */
public final class ScanTasks {
    private ScanTasks() {
    }

    public interface ScanCallback {
        /** The task ended, having stopped this many background apps. */
        void onFinished(int stopped);
    }
}
