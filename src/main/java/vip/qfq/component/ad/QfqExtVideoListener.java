/*
 * Adds a show callback, so one listener hears both the video's start and its reward outcome.
 */
package vip.qfq.component.ad;

/**
 * A video listener that also hears when the video starts showing.
 */
public interface QfqExtVideoListener extends QfqVideoListener {
    void onVideoShow();
}
