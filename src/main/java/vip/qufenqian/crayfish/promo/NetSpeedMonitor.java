/*
 * Fans out traffic totals. A producer calls recordSample, and each registered TrafficListener gets
 * onTraffic with the same two totals, in the order the listeners were added.
 */
package vip.qufenqian.crayfish.promo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vip.qufenqian.crayfish.callback.TrafficListener;

/**
 * Hands the traffic samples the main screen takes to every listener; a listener may remove
 * itself while it is told.
 */
public class NetSpeedMonitor {
    private static final NetSpeedMonitor INSTANCE = new NetSpeedMonitor();
    /**
     * A copy-on-write list: the loop in recordSample walks a snapshot. A removeListener call made
     * during a callback is therefore allowed and takes effect from the next sample.
     */
    private final List<TrafficListener> listeners = new CopyOnWriteArrayList<>();
    private long current;
    private long last;

    public static NetSpeedMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(TrafficListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per sample.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TrafficListener listener) {
        listeners.remove(listener);
    }

    /** A new total against the one before (0: no earlier sample). */
    public void recordSample(long currentTotal, long lastTotal) {
        // The latest pair is stored before any listener is told.
        current = currentTotal;
        last = lastTotal;
        for (TrafficListener listener : listeners) {
            listener.onTraffic(currentTotal, lastTotal);
        }
    }
}
