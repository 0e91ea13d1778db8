/*
 * Callback that ScanResultsDispatcher invokes, with no arguments, when scan results are announced.
 */
package vip.qufenqian.crayfish.wifi.scan;

public interface ScanResultsListener {
    void onScanResults();
}
