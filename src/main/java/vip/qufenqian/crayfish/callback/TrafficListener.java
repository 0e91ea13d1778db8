/*
 * Callback that gets both the current and the previous traffic readings, so the listener can work
 * out the change.
 */
package vip.qufenqian.crayfish.callback;

/** Hears the latest traffic sample against the one before. */
public interface TrafficListener {
    void onTraffic(long current, long last);
}
