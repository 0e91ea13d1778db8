/*
 * Shares links to WeChat through WeixinShareBase as one lazily created instance, supplying the app
 * id stored on MyApplication.
 */
package vip.qufenqian.wifionekey.util;

import android.content.Context;

import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.crayfish.util.WeixinShareBase;

public class ShareWXUtil extends WeixinShareBase {

    private static ShareWXUtil mSingleton;

    public static ShareWXUtil getInstance() {
        if (mSingleton == null) {
            mSingleton = new ShareWXUtil();
        }
        return mSingleton;
    }

    private ShareWXUtil() {
    }

    /**
     * 分享到微信
     */
    public void shareWeixin(Context context, int type, String qurl) {
        // Link-only share: title, description and thumbnail are passed to the base as null.
        super.shareWeixin(context, type, null, qurl, null, null);
    }

    @Override
    public void shareWeixin(Context context, int type, String title, String qurl, String desc, String thumb) {
        super.shareWeixin(context, type, title, qurl, desc, thumb);
    }

    @Override
    public String getWxAppId() {
        // Read on each call, so the current value of MyApplication.wechatAppId is used.
        return MyApplication.wechatAppId;
    }
}
