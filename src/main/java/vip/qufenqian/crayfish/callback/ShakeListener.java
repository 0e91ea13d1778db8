/*
 * Single-method callback invoked with no data when a shake is detected.
 */
package vip.qufenqian.crayfish.callback;

public interface ShakeListener {
    void onShake();
}
