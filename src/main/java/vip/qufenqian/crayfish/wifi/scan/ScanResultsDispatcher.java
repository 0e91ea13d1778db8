/*
 * A single process-wide instance keeps the scan-result listeners and calls each one's
 * onScanResults when notifyListeners runs. Adding and removing are synchronized, while
 * notification walks a copy-on-write snapshot without taking the lock.
 */
package vip.qufenqian.crayfish.wifi.scan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanResultsDispatcher {
    private static ScanResultsDispatcher instance = new ScanResultsDispatcher();
    private List<ScanResultsListener> listeners = new CopyOnWriteArrayList<>();

    public static ScanResultsDispatcher getInstance() {
        return instance;
    }

    /**
     * Null listeners and listeners already in the list are ignored, so each listener is called at
     * most once per notify.
     */
    public synchronized void addListener(ScanResultsListener l) {
        if (null != l) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public synchronized void removeListener(ScanResultsListener l) {
        try {
            if (null != l) {
                if (listeners.contains(l)) {
                    listeners.remove(l);
                }
            }
        } catch (Exception e) {
        }
    }

    public void notifyListeners() {
        // Listeners are called in registration order, on the caller's thread; one may remove itself.
        for (ScanResultsListener l : listeners) l.onScanResults();
    }
}
