/*
 * Single-method callback that carries only a success flag, with no payload or error.
 */
package vip.qufenqian.crayfish.callback;

/** Hears whether an ad or request succeeded. */
public interface ResponseListener {
    void onResponse(boolean success);
}
