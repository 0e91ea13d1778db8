/*
 * Package-private base for full-screen video listeners. Every callback, including close, skip and
 * error, only logs under the same tag as the feed adapter. QfqAdLoaderUtil overrides show, close
 * and error to report results.
 */
package vip.qfq.component.ad;

import android.util.Log;

import com.evtaza.sdk.tool.FullScreenAdLoader;

abstract class QfqFullScreenAdAdapter implements FullScreenAdLoader.FullScreenAdListener {
    private static final String TAG = "QfqAdListener";

    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d(TAG, "onAdVideoBarClick");
    }

    @Override
    public void onAdClose() {
        Log.d(TAG, "onAdClose");
    }

    @Override
    public void onSkippedVideo() {
        Log.d(TAG, "onSkippedVideo");
    }

    @Override
    public void onError(int errCode, String errMessage) {
        Log.d(TAG, "onError:[code=" + errCode + ",msg=" + errMessage + "]");
    }

}
