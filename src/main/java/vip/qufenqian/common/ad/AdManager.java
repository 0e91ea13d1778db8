package vip.qufenqian.common.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.evtaza.sdk.tool.AdLoaderFactory;
import com.evtaza.sdk.tool.FullScreenAdLoader;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.model.QfqAdSlot;

import vip.qufenqian.common.bean.QfqAdRule;
import vip.qufenqian.crayfish.util.DateUtil;
import vip.qufenqian.crayfish.util.SpUtil;

/**
 * <pre>
 * 描述：
 * 读取广告规则, 限制每日全屏广告的展示次数
 * </pre>
 */
public class AdManager {
    private static AdManager instance = new AdManager();
    private MutableLiveData<QfqAdRule> ruleLiveData;

    private AdManager() {
        ruleLiveData = new MutableLiveData<>();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 通过FullScreenVideoLoader打开全屏广告
     * @param context 上下文
     * @param action Intent的action
     * @param adCode 广告CODE
     * @param adCallback 广告展示事件的回调
     */
    public void openFullScreenAd(final Context context, String action, String adCode, FullScreenAdCallback adCallback) {
        Intent intent = new Intent(context, FullScreenVideoLoader.class);
        intent.setAction(action);
        intent.putExtra("FULL_SCREEN_CODE", adCode);
        FullScreenVideoLoader.start(context, intent, adCallback);
    }

    /**
     * 加载并展示全屏视频广告
     * @param activity 在Activity的范围内展示广告
     * @param adCode 广告CODE
     * @param callback 广告展示事件的回调
     */
    public void loadFullScreenVideo(final Activity activity, String adCode, FullScreenAdCallback callback) {
        if (callback == null) {
            return;
        }
        Log.i("AdManager", "loadFullScreenAdVideo");

        if (TextUtils.isEmpty(adCode)) {
            Log.e("AdManager", "SDK未初始化或缺少adCode");
            callback.onFinish();
            return;
        }
        String key = "SHOW_FULL_SCREEN_TIMES_" + DateUtil.format("yyyy-MM-dd");
        int count = SpUtil.getInt(activity, key, 0);
        boolean ignore = isIgnoreAdRule(activity);
        if (!ignore && count >= getInstance().getAdRule(activity).showFullScreenMaxTimes) {
            // 今日展示次数已满, 无法展示
            Log.i("AdManager", "今日展示次数已满");
            callback.onFinish();
            return;
        }
        QfqAdSlot slot = new QfqAdSlot.Builder()
                .adCode(adCode)
                .adViewAcceptedSize(1080, 1920)
                .userId(BrowserLauncher.getUserId())
                .build();
        FullScreenAdLoader fullScreenAdLoader = AdLoaderFactory.getInstance().createLoader(slot, activity);
        if (fullScreenAdLoader == null) {
            Log.e("AdManager", "无法获取QfqFullScreenAdLoader");
            callback.onFinish();
            return;
        }
        fullScreenAdLoader.setAdListener(new FullScreenAdLoader.AdListener() {
            @Override
            public void onAdShow() {
                SpUtil.putInt(activity, key, count + 1);
                callback.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
            }

            @Override
            public void onSkippedVideo() {
                callback.onSkippedVideo();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    public QfqAdRule getAdRule(Context context) {
        QfqAdRule value = ruleLiveData.getValue();
        if (value != null) {
            return value;
        }
        return readCachedAdRule(context);
    }

    private QfqAdRule readCachedAdRule(Context context) {
        // 读取缓存的广告规则, 没有时使用默认规则
        String json = SpUtil.getString(context, "LATEST_AD_RULE");
        QfqAdRule rule = null;
        if (!TextUtils.isEmpty(json)) {
            rule = new Gson().fromJson(json, QfqAdRule.class);
        }
        if (rule != null) {
            return rule;
        }
        return new QfqAdRule();
    }

    public static boolean isIgnoreAdRule(Context context) {
        return SpUtil.getBoolean(context, "IGNORE_AD_RULE", false);
    }
}
