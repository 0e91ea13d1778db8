/*
 * Callable-like supplier that returns a T and may throw any checked exception.
 */
package vip.qufenqian.crayfish.callback;

public interface ThrowingCallable<T> {
    T call() throws Exception;
}
