/*
 * Lazily creates one process-wide WeChat open SDK API for the given app id and registers it, or
 * shows a toast and returns null when the WeChat app is not installed.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApiHolder {

    private static IWXAPI api;

    public static IWXAPI getWxApi(Context mContext, String appid) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(mContext, appid, true);
            if (!api.isWXAppInstalled()) {
                ToastUtil2.showToast(mContext, "没有安装微信");
                return null;
            }
            api.registerApp(appid);
        }
        return api;
    }

}
