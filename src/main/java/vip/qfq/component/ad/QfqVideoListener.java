/*
 * Single callback whose boolean says whether the video ad earned its reward.
 */
package vip.qfq.component.ad;

/**
 * Hears whether a video ad was watched to its reward.
 */
public interface QfqVideoListener {
    void onResponse(boolean rewarded);
}
