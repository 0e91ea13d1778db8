/*
 * Forwards each feed ad callback to an optional QfqFeedAdAdapter and skips the call when the
 * adapter is null, so a loader always receives a non-null listener even when the caller passed
 * none.
 */
package vip.qfq.component.ad;

import com.evtaza.sdk.tool.FeedAdLoader;

public class QfqFeedListenerWrapper implements FeedAdLoader.FeedAdListener {

    private final QfqFeedAdAdapter adapter;

    public QfqFeedListenerWrapper(QfqFeedAdAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onAdShow() {
        if (adapter!= null) {
            adapter.onAdShow();
        }
    }

    @Override
    public void onAdClicked() {
        if (adapter!= null) {
            adapter.onAdClicked();
        }

    }

    @Override
    public void onError(int code, String message) {
        if (adapter!= null) {
            adapter.onError(code, message);
        }
    }


}
