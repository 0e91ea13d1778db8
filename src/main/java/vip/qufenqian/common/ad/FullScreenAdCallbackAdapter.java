package vip.qufenqian.common.ad;

import android.util.Log;

/**
 * <pre>
 * 描述：全屏广告回调的默认实现, 关闭和出错时回调onFinish
 * </pre>
 */
public abstract class FullScreenAdCallbackAdapter implements FullScreenAdCallback {
    @Override
    public void onAdShow() {
        Log.i("FSAdCallbackAdapter", "onAdShow");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.i("FSAdCallbackAdapter", "onAdVideoBarClick");
    }

    @Override
    public void onAdClose() {
        Log.i("FSAdCallbackAdapter", "onAdClose");
        onFinish();
    }

    @Override
    public void onSkippedVideo() {
        Log.i("FSAdCallbackAdapter", "onSkippedVideo");
    }

    @Override
    public void onError(int code, String msg) {
        Log.e("FSAdCallbackAdapter", "onError:{code:" + code + ", msg:" + msg + "}");
        onFinish();
    }

    @Override
    public void onFinish() {
        Log.i("FSAdCallbackAdapter", "onFinish");
    }
}
