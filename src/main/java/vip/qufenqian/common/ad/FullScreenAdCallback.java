package vip.qufenqian.common.ad;

/**
 * <pre>
 * 描述：全屏广告事件回调
 * </pre>
 */
public interface FullScreenAdCallback extends FinishCallback {
    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onSkippedVideo();

    void onError(int code, String msg);
}
