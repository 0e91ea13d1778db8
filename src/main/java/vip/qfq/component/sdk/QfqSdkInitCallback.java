/*
 * Single callback that reports the result of start-up as one boolean.
 */
package vip.qfq.component.sdk;

/**
 * Hears whether the SDK started and the user logged in.
 */
public interface QfqSdkInitCallback {
    void onResult(boolean success);
}
