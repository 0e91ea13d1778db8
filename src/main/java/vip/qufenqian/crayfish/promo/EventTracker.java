/*
 * Abstraction for recording a named analytics event against a context.
 */
package vip.qufenqian.crayfish.promo;

import android.content.Context;

// 自定义接口
public interface EventTracker {
    void track(Context ctx, String eventName);
}
