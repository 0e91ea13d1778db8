/*
 * Gates a feature by a per-key deadline kept in QfqPreferencesUtil: setDelay* stores the absolute
 * time now plus a delay, and shouldShow allows display once the current time passes it. A debug
 * SDK configuration always allows display, and a missing context or SDK config never does.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.text.TextUtils;

import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.sdk.QfqSdkConfig;
import vip.qfq.component.util.QfqPreferencesUtil;

public class TimeGate {

    /**
     * 是否允许显示
     */
    public static boolean shouldShow(Context context, String key) {
        if (context == null) {
            return false;
        }
        QfqSdkConfig config = QfqManager.getInstance().getConfig();
        if (config == null) {
            return false;
        }
        if (config.isDebug()) {
            return true;
        }
        long triggerTime = QfqPreferencesUtil.getLong(context, key);
        return System.currentTimeMillis() > triggerTime;
    }

    /**
     * 设置延时时间
     * @param hours 延时时长
     */
    public static void setDelayHours(Context context, String key, int hours) {
        // Two hours become 2 * 60 * 60 * 1000 = 7,200,000 ms; the long literal makes the final
        // multiplication run in long arithmetic.
        setDelayMillis(context, key, hours * 60 * 60 * 1000L);
    }

    /**
     * 设置延时时间
     * @param delay 延时时长。单位：毫秒
     */
    public static void setDelayMillis(Context context, String key, long delay) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        QfqPreferencesUtil.putLong(context, key, System.currentTimeMillis() + delay);
    }

}
