/*
 * Holds one process-wide WeChat API object and uses it to start a login whose reply comes back
 * through WXEntryActivity; mini-program launches build a separate API object on each call.
 */
package vip.qfq.component.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import vip.qfq.component.util.QfqToastUtil;

/**
 * 微信 Entry
 */
public class QfqWxEntry {

    /**
     * Set only by getWXApi on the first call that finds WeChat installed; later calls get this
     * instance even if they pass a different appId.
     */
    private static IWXAPI wxAPI;

    /**
     * 微信授权
     */
    public static void sendAuth(Context context, String appId) {

        // The app is registered again before each login request, and the state sent with it
        // carries the package name.
        if (null != getWXApi(context, appId)) {
            wxAPI.registerApp(appId);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "sendAuth_" + context.getPackageName();
            wxAPI.sendReq(req);
        }
    }

    /**
     * 拉小程序接口
     *
     * @param appId   微信 appId
     * @param dest    目的appid
     * @param path    目的path 不带参数
     */
    public static void sendLaunchMicro(Context context, String appId, String dest, String path) {
        // A new API object is made on every call instead of using the cached one, without the
        // install check done in getWXApi.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

        WXLaunchMiniProgram.Req reqLauch = new WXLaunchMiniProgram.Req();
        reqLauch.userName = dest;
        reqLauch.path = path;
        reqLauch.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(reqLauch);
    }

    public static IWXAPI getWXApi(Context context, String appId) {
        // The instance is kept only once installation has been checked, so every call without
        // WeChat checks again.
        if (wxAPI == null) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
            if (!api.isWXAppInstalled()) {
                QfqToastUtil.show(context, "没有安装微信");
                return null;
            }
            wxAPI = api;
            wxAPI.registerApp(appId);
            return wxAPI;
        } else {
            return wxAPI;
        }
    }
}
