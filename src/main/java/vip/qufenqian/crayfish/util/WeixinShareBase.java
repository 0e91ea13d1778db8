/*
 * Adapts the component's WeChat share so that subclasses supply only the app id, and callers pass
 * the fields in their own order.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;

import vip.qfq.component.wx.BaseShareWX;

/**
 * The app's WeChat share: the component's share with the app's WeChat app id. The type is the
 * destination (100 friend, 200 moments).
 */
public abstract class WeixinShareBase extends BaseShareWX {

    public void shareWeixin(Context context, int type, String title, String qurl, String desc, String thumb) {
        // The caller's order is title, link, description, thumb; the base method takes title,
        // description, link, thumb.
        shareWeixin(context, getWxAppId(), type, title, desc, qurl, thumb);
    }

    /**
     * Each subclass supplies the WeChat app id used for every share.
     */
    public abstract String getWxAppId();
}
