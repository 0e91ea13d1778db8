/*
 * Two-step callback: onAdShow gets the placement id of the ad shown, and onAdFinished then gets a
 * reason code.
 */
package vip.qfq.component.splash;

/**
 * Hears the splash ad: shown, then finished with its reason (0 skipped, 1 ad timeout, 2 error,
 * 3 intercepted, 4 timer).
 */
public interface QfqSplashCallback {
    void onAdShow(String placementId);

    void onAdFinished(int finishType);
}
