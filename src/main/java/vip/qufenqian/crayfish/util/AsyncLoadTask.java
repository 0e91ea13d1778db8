/*
 * Runs a caller-supplied action on the UI thread, then a callable on the background thread, then
 * hands its result to a callback on the UI thread. The public task, preTask and callback fields
 * must all be set before execute(). Exceptions from preTask or task are only logged, and a failed
 * or cancelled load reaches the callback as null, the same as a genuine null result.
 */
package vip.qufenqian.crayfish.util;

import android.os.AsyncTask;
import android.util.Log;

import vip.qufenqian.crayfish.callback.ResultCallback;
import vip.qufenqian.crayfish.callback.ThrowingAction;
import vip.qufenqian.crayfish.callback.ThrowingCallable;

/**
 * 用于异步方法，先返回数据给对象，然后对象调用回调方法。注意，如果返回为null不算异常
 */

public class AsyncLoadTask<T> extends AsyncTask<Void, Void, T> {
    public ThrowingCallable<T> task;
    public ThrowingAction<T> preTask;
    public ResultCallback<T> callback;
    @Override
    protected void onPreExecute() {
        if(isCancelled()) return;
        super.onPreExecute();
        try {
            preTask.run();
        } catch (Exception e) {
            Log.e("loadingError", e.toString());
        }
    }

    @Override
    protected T doInBackground(Void... params) {
        return this.loadData(params);
    }

    protected T loadData(Void... params) {
        try {
            if(isCancelled()){
                return null;
            }
            return task.call();
        } catch (Exception e) {
            Log.e("loadingError", e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        if(isCancelled()) return;
        super.onPostExecute(result);
        callback.onCallback(result);
        Log.e("iws", "onPostExecute -- tag为空，说明这个请求是没有用户标示的，可以直接返回");
    }
}
