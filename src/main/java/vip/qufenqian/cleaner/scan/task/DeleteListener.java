/*
 * Receives progress from a DeleteTask, on the thread running it.
 */
package vip.qufenqian.cleaner.scan.task;

public interface DeleteListener {
    void onDeleteFinished();
    void onBytesDeleted( long bytes);
    void onTotalSize( long bytes);
}
