package vip.qufenqian.common.ad;

/**
 * <pre>
 * 描述：结束回调
 * </pre>
 */
public interface FinishCallback {
    void onFinish();
}
