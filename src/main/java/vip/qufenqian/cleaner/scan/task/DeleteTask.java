/*
 * Deletes a list of cache paths on a worker thread. It first reports the sum of their recorded
 * sizes, then removes each path depth-first, reporting each regular file's length, and then
 * signals completion.
 */
package vip.qufenqian.cleaner.scan.task;

import java.io.File;
import java.util.List;

import vip.qufenqian.cleaner.database.CachePath;

public class DeleteTask implements Runnable{

    private List<CachePath> items;
    private DeleteListener listener;

    public DeleteTask( List<CachePath> items,DeleteListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null list returns at once, with no callbacks at all, so onDeleteFinished is never
        // reached.
        if(items==null){
            return;
        }
        if(listener!=null){
            long size=0;
            for (CachePath path : items) {
                size+=path.getSize();
            }
            listener.onTotalSize(size);
        }
        for (CachePath item : items) {
            File file = new File(item.getFilepath());
            deleteRecursive(file);
        }
        if(listener!=null){
            listener.onDeleteFinished();
        }

    }

    private void deleteRecursive(File file) {
        if(file==null||!file.exists()){
            return;
        }
        if (!file.isDirectory()) {
            if(listener!=null){
                // The length is reported before the delete is tried, so the running total does not
                // depend on whether the delete succeeds.
                listener.onBytesDeleted(file.length());
            }
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        if(files==null||files.length<=0){
            file.delete();
            return;
        }
        for (File subfile : files) {
            deleteRecursive(subfile);
        }
        // Children are removed first because File.delete does nothing to a directory that is not
        // empty.
        file.delete();
    }
}
