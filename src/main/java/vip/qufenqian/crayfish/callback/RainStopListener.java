/*
 * Single-method callback notified through onStopRain, with no data passed.
 */
package vip.qufenqian.crayfish.callback;

public interface RainStopListener {
    void onStopRain();
}
