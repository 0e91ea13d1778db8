/*
 * Receives per-file progress, per-package byte totals and the final total from ScanTask.
 */
package vip.qufenqian.cleaner.scan.task;

public interface ScanListener {
    void onPackageScanned(String packageName,long bytes,boolean finished);
    void onScanFinished(long bytes);
    void onProgress(int progress, String path,long bytes);
}
