/*
 * Packs the three steps into the fields of a new AsyncLoadTask and starts it at once. The task
 * object is returned so the caller can cancel it.
 */
package vip.qufenqian.crayfish.util;

import vip.qufenqian.crayfish.callback.ResultCallback;
import vip.qufenqian.crayfish.callback.ThrowingAction;
import vip.qufenqian.crayfish.callback.ThrowingCallable;

/**
 * Runs a task off the main thread: the pre-task first on the caller's thread, then the task,
 * then the callback with its result on the main thread. The returned task can be cancelled.
 */
public class AsyncRunner {
    public static <T> AsyncLoadTask<T> runAsync(ThrowingAction<T> preTask, ThrowingCallable<T> task, ResultCallback<T> callback) {
        AsyncLoadTask<T> loadTask = new AsyncLoadTask<>();
        loadTask.preTask = preTask;
        loadTask.task = task;
        loadTask.callback = callback;
        // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queuing one by one on
        // AsyncTask's default serial executor.
        loadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return loadTask;
    }
}
