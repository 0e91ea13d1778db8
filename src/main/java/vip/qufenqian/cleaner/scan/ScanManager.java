/*
 * Singleton that runs scan, delete and factory-built tasks on one shared thread pool and keeps the
 * results they share. startScan cancels any running scan, empties the current junk list and
 * submits a ScanTask, which at its end replaces that list through setJunkItems. deleteFiles runs a
 * DeleteTask over a list the caller picks. estimateRamRelease works out a byte figure from system
 * memory and the ad rule's ram settings, and getReleasedBytes returns it afterwards.
 */
package vip.qufenqian.cleaner.scan;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import vip.qufenqian.cleaner.database.CachePath;
import vip.qufenqian.cleaner.scan.factory.ScanTaskFactory;
import vip.qufenqian.cleaner.scan.factory.ScanTasks;
import vip.qufenqian.cleaner.scan.task.DeleteListener;
import vip.qufenqian.cleaner.scan.task.DeleteTask;
import vip.qufenqian.cleaner.scan.task.ScanListener;
import vip.qufenqian.cleaner.scan.task.ScanTask;
import vip.qufenqian.common.ad.AdManager;
import vip.qufenqian.common.bean.QfqAdRule;
import vip.qufenqian.crayfish.util.SpUtil;

public class ScanManager {
    private static ScanManager instance = new ScanManager();
    /**
     * A finishing ScanTask replaces this list outright. startScan clears whichever list is
     * current, so a caller still holding it from getJunkItems sees it emptied.
     */
    private List<CachePath> junkPaths = new ArrayList<>();
    private ExecutorService executor;
    private long lastScanTime = 0L;
    private long releasedBytes;
    private Future scanFuture;

    public static ScanManager getInstance() {
        return instance;
    }

    public void deleteFiles(List<CachePath> paths,DeleteListener listener){
        getExecutor().execute(new DeleteTask(paths,listener));
    }
    public List<CachePath> getJunkItems() {
        return junkPaths;
    }

    public void setJunkItems(List<CachePath> junkItems) {
        this.junkPaths = junkItems;
    }

    public void startScan(Context context,ScanListener listener) {
        // cancel(true) interrupts the worker thread. ScanTask checks that flag between files and
        // packages and stops measuring early.
        cancelScan();
        junkPaths.clear();
        scanFuture = getExecutor().submit(new ScanTask(context,listener));
    }

    public void cancelScan(){
        if(scanFuture!=null&&!scanFuture.isCancelled()){
            scanFuture.cancel(true);
        }
    }

    public void setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
    }

    public void startTask(Context context, ScanTasks.ScanCallback callback) {
        getExecutor().execute(ScanTaskFactory.create(context,callback));
    }

    public void estimateRamRelease(Context context) {
        ActivityManager.MemoryInfo memoryInfo = ScanManager.getInstance().getMemoryInfo(context);
        QfqAdRule adRule = AdManager.getInstance().getAdRule(context);
        QfqAdRule.MemoryConfig inspire;
        long all = 0L;
        if ((inspire = adRule.ram) != null) {
            // interval is multiplied by 60, then by 60 and 1000, so it is read as hours. An
            // interval of 0.5 gives 30 minutes, so since = now minus 1,800,000 ms.
            float minutes = inspire.interval * 60;
            long since = (long) ((System.currentTimeMillis() - minutes * 60 * 1000));
            //当前内存使用率
            int start = (int) ((memoryInfo.totalMem-memoryInfo.availMem) * 100 / memoryInfo.totalMem);
            // 模拟一个随机数
            int startRandom = new Random().nextInt(Math.max(adRule.ram.max-adRule.ram.min, 1))+adRule.ram.min;
            // Example: at 60% used (start=60) and startRandom=20, this is (40/20)*0.6*40 = 48, so
            // all becomes 48% of totalMem, about 1.92 GB on a 4 GB device.
            float ramCleanAll = ((float) (100-start) / (float) startRandom) * ((float) start/100) * (100-start);
            all = (long) (ramCleanAll * memoryInfo.totalMem / 100);
            // The factor applies only when the ad rule is not ignored and the stored LAST_SPEED_UP
            // time (0 if unset) falls at or after since.
            if (!AdManager.isIgnoreAdRule(context) && SpUtil.getLong(context, "LAST_SPEED_UP", 0) >= since) {
                all = (long) (all * adRule.ram.factor);
            }
        }
        // Stays 0 when the ad rule has no ram config.
        this.releasedBytes = all;
        memoryInfo.availMem = memoryInfo.availMem - all;
    }

    public ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if(am!=null){
            am.getMemoryInfo(memInfo);
        }

        return memInfo;
    }

    public long getReleasedBytes() {
        return releasedBytes;
    }


    /**
     * synchronized so two first callers cannot build two pools. With zero core threads and a
     * SynchronousQueue, each task goes straight to an idle thread or a new one, with no queue and
     * no upper limit. Idle threads end after 60 seconds.
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                    0,
                    Integer.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), createThreadFactory());
        }
        return executor;
    }


    private static ThreadFactory createThreadFactory() {
        return r -> newThread(r);
    }

    private static Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Task Dispatcher");
        thread.setDaemon(false);
        return thread;
    }

}
