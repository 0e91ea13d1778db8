/*
 * Visibility tracking for a web tab. Resume, pause and hidden changes all pass through
 * updateVisible, which acts only when the combined state changes, so the page gets one show or
 * hide for each real change.
 */
package vip.qfq.component.web;

import com.evtaza.sdk.tool.inner.fragment.QfqWebViewFragment;

/**
 * A web tab: the page hears {@code onShow()} when the tab becomes visible (resumed and not
 * hidden) and {@code QFQ.onHide()} when it stops being so.
 */
public class QfqCommonWebFragment extends QfqWebViewFragment {
    private boolean visible;

    @Override
    public void onResume() {
        super.onResume();
        // A tab resumed while hidden stays invisible until onHiddenChanged(false) arrives.
        updateVisible(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Checks isResumed so that un-hiding a paused fragment does not send a show.
        updateVisible(!hidden && isResumed());
    }

    private void updateVisible(boolean isVisible) {
        // Removes repeats. For example, onPause followed by onHiddenChanged(true) sends one hide,
        // because the second call finds visible already false.
        if (visible != isVisible) {
            visible = isVisible;
            onFragmentVisible(isVisible);
        }
    }

    protected void onFragmentVisible(boolean visible) {
        if (visible) {
            webOnShow();
        } else {
            webOnHide();
        }
    }
}
