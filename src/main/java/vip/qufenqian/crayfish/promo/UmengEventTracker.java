/*
 * EventTracker backed by Umeng's MobclickAgent, which records each event by its name.
 */
package vip.qufenqian.crayfish.promo;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

// Umeng 实现
public class UmengEventTracker implements EventTracker {
    @Override
    public void track(Context ctx, String eventName) {
        MobclickAgent.onEvent(ctx, eventName);
    }
}
