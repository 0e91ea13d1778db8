/*
 * Generic single-method callback that delivers one result of type T.
 */
package vip.qufenqian.crayfish.callback;

public interface ResultCallback<T> {
    void onCallback(T result);
}
