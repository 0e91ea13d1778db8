/*
 * Runnable-like action that may throw any checked exception; run does not use the type parameter
 * T.
 */
package vip.qufenqian.crayfish.callback;

/** Work run first, before the task, on the caller's thread. */
public interface ThrowingAction<T> {
    void run() throws Exception;
}
