/*
 * Gives nine reward-video listener callbacks default bodies that only log under one tag. A
 * subclass then overrides just the events it handles. Errors and download failures are logged at
 * error level, and every other event at debug level.
 */
package vip.qfq.component.ad;

import android.util.Log;

import com.evtaza.sdk.tool.RewardVideoAdLoader;

import java.util.Locale;

abstract class QfqVideoAdAdapter implements RewardVideoAdLoader.RewardVideoAdListener {
    private static final String TAG = "QfqAdListener";

    @Override
    public void onError(int code, String message, String errChannel, String backupChannel) {
        // Uses the device's default locale to format the code and the two channel names into one
        // line.
        Log.e(TAG, String.format(Locale.getDefault(), "onError:[code=%d,msg=%s,errChannel=%s,backupChannel=%s]", code, message, errChannel, backupChannel));
    }

    @Override
    public void onAdClose() {
        Log.d(TAG, "onAdClose");
    }

    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow");
    }

    @Override
    public void onRewardVerify() {
        Log.d(TAG, "onRewardVerify");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d(TAG, "onAdVideoBarClick");
    }

    @Override
    public void onDownloadFailed(int code, String message) {
        Log.e(TAG, "onDownloadFailed:[code=" + code + ",msg=" + message + "]");
    }

    @Override
    public void onDownloadFinished() {
        Log.d(TAG, "onDownloadFinished");
    }

    @Override
    public void onInstalled() {
        Log.d(TAG, "onInstalled");
    }

    @Override
    public void onSkippedVideo() {
        Log.d(TAG, "onSkippedVideo");
    }
}
