/*
 * Base feed ad listener whose show, click and error callbacks only log; callers subclass it and
 * override the callbacks they need.
 */
package vip.qfq.component.ad;

import android.util.Log;

import com.evtaza.sdk.tool.FeedAdLoader;

public abstract class QfqFeedAdAdapter implements FeedAdLoader.FeedAdListener{
    private static final String TAG = "QfqAdListener";
    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow");
    }

    @Override
    public void onAdClicked() {
        Log.d(TAG, "onAdClicked");
    }

    @Override
    public void onError(int errCode, String errMessage) {
        Log.d(TAG, "onError:[code=" + errCode + ", msg=" + errMessage + "]");
    }
}
