/*
 * Opens pages of the reward service in the SDK browser. Each helper picks a relative path, a
 * webview type and, in some cases, a JSON page config. Styled pages fill a map through
 * addToolbarMap, addStatusBarMap and addButtonMap, each of which puts one nested map under a fixed
 * key, and then serialize the map with QfqStringUtil.toJson. The Activity-based pages all end in
 * toQfqWeb(Activity, int, String, String), which drops the call on a null activity or empty url
 * and puts the reward data host in front of relative paths. Some paths also get a query string
 * holding the app version, channel and app id.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.entities.common.MyWebConfig;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.user.ApiAddress;

/**
 * H5及各种web跳转助手.
 */
public class QfqWebUtil {
    // ------------------------------- 正常业务 START -------------------------------

    /**
     * 跳转到福利界面
     * activity 为null时不跳转
     */
    public static void toWelfare(Activity activity, String url, String title) {
        // The map ends up with "toolbar", "statusbar" and "buttonInfo" entries, which become the
        // page config JSON passed as the last argument below.
        Map<String, Object> map = new HashMap<>();
        // setToolbarInfo
        String toolbarBgColor = "#ee4235";
        String pageTitle = "";
        // A caller-supplied title replaces the default only when QfqStringUtil.isStringEmpty
        // rejects it as empty.
        if (!QfqStringUtil.isStringEmpty(title)) {
            pageTitle = title;
        }
        addToolbarMap(map, toolbarBgColor, pageTitle);
        // setStatusBarInfo
        addStatusBarMap(map, false);
        // setButtonInfos
        addButtonMap(map, true, true, true, false, false);

        // Type 0 is used together with a page config, and the url may be relative or a full http
        // address.
        toQfqWeb(activity, 0, url, QfqStringUtil.toJson(map));
    }

    /**
     * 跳转到完善个人资料
     * activity 为null时不跳转
     */
    public static void toMember(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        // setToolbarInfo
        String toolbarBgColor = "#ee4235";
        addToolbarMap(map, toolbarBgColor, "个人资料");
        // setStatusBarInfo
        addStatusBarMap(map, false);
        // setButtonInfos
        addButtonMap(map, true, true, true, false, false);

        toQfqWeb(activity, 0, "page/member/bind", QfqStringUtil.toJson(map));
    }

    /**
     * 跳转到提现明细
     * activity 为null时不跳转
     */
    public static void toWithdrawDetail(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        // setToolbarInfo
        String toolbarBgColor = "#ee4235";
        addToolbarMap(map, toolbarBgColor, "提现明细");
        // setStatusBarInfo
        addStatusBarMap(map, false);
        // setButtonInfos
        addButtonMap(map, true, true, true, false, false);

        toQfqWeb(activity, 0, "page/account/cashoutlist", QfqStringUtil.toJson(map));
    }

    public static void toFeedbackList(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        // setToolbarInfo
        String toolbarBgColor = "#ee4235";
        addToolbarMap(map, toolbarBgColor, "意见反馈");
        // setStatusBarInfo
        addStatusBarMap(map, false);
        // setButtonInfos
        addButtonMap(map, true, true, true, false, false);

        toQfqWeb(activity, 0, "page/help/feedbacklist", QfqStringUtil.toJson(map));
    }

    /**
     * 跳转到关于我们
     */
    public static void toAboutUs(Activity activity) {
        // The static help pages use type 1 and pass no page config, so no toolbar, status bar or
        // button settings are sent.
        toQfqWeb(activity, 1, "page/help/about", null);
    }

    /**
     * 跳转到隐私条约
     */
    public static void toPrivacy(Activity activity) {
        // The query string starts with "?", so it is appended directly to a path that has no query
        // of its own.
        String url = "page/help/privacy_protocol" + addApiParam(activity);
        toQfqWeb(activity, 1, url, null);
    }

    /**
     * 跳转到用户说明
     */
    public static void toProtocol(Activity activity) {
        String url = "page/help/protocol" + addApiParam(activity);
        toQfqWeb(activity, 1, url, null);
    }

    /**
     * 跳转到提现页
     * activity 为null时不跳转
     */
    public static void toWithdraw(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        String toolbarBgColor = "#ee4235";
        addToolbarMap(map, toolbarBgColor, "提现");
        addStatusBarMap(map, false);
        addButtonMap(map, true, true, true, false, false);
        // The cashout page gets the same parameters as the help pages but without the "r"
        // timestamp.
        String url = "page/account/cashout" + addApiParamWithoutTime(activity);
        toQfqWeb(activity, 0, url, QfqStringUtil.toJson(map));
    }

    /**
     * 按页面配置打开web页
     *
     * @param context 未指定页面Activity时须为Activity
     * @param config  页面配置
     */
    public static void toQfqWeb(Context context, MyWebConfig config) {
        // With a target Activity class, the url and serialized config travel as Intent extras;
        // without one, the SDK browser opens the page, and the context must then be an Activity
        // because of the cast.
        if (config.getSelfActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ext_webView_from_url", config.getUrl());
            bundle.putString("ext_webView_pageconfig", config.toString());
            // The bottomTabName extra is only added when the config names a tab, so the receiving
            // Activity sees no such key otherwise.
            if(!TextUtils.isEmpty(config.getBottomTabName())) {
                bundle.putString("bottomTabName", config.getBottomTabName());
            }

            Intent intent = new Intent(context, config.getSelfActivity());
            intent.putExtras(bundle);
            QfqActivityUtil.startActivity(context, intent);
        } else {
            BrowserLauncher.open(0, config.getUrl(), config.toString(), (Activity) context);
        }
    }

    public static void toQfqWeb(Activity activity, int webViewType, String url, String pageConfig) {
        // Null activity or empty url is a silent no-op; every Activity-based helper in this class
        // relies on this.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // "http" also matches "https", so both absolute forms pass unchanged, while
        // "page/help/about" becomes the reward data host followed by that path.
        if (!url.startsWith("http")) {
            url = ApiAddress.getQfqRewardDataHost() + url;
        }
        BrowserLauncher.open(webViewType, url, pageConfig, activity);
    }

    /**
     * Game pages get a penetrable status bar and only a back button, and no toolbar entry is added
     * to the config.
     */
    public static void toQfqWebGame(Activity activity, String url) {
        Map<String, Object> map = new HashMap<>();
        addStatusBarMap(map, true);
        addButtonMap(map, false, true, false, false, false);

        toQfqWeb(activity, 0, url, QfqStringUtil.toJson(map));
    }

    /**
     * 外跳数据页
     */
    public static void toQfqData(Activity activity) {
        // 获取Params
        try {
            // The SDK builds the base parameters from an empty JSON object, and a fixed component
            // version string is added under "_component" before the query is built.
            JSONObject object = new JSONObject(BrowserLauncher.buildParams("{}"));
            object.put("_component", "2.2.7");

            // 拼接参数
            StringBuilder builder = new StringBuilder();
            // Each key becomes "&key=value" with an encoded value, and the leading "&" is then
            // removed so the query starts directly after "?".
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are URL-encoded as they are appended.
                builder.append("&").append(key).append("=").append(Uri.encode(object.optString(key)));
            }
            // 删除第一个&
            builder.deleteCharAt(0);
            // The data api host is used here instead of the reward host, and the url is absolute,
            // so toQfqWeb leaves it unchanged.
            QfqWebUtil.toQfqWeb(activity, 1, ApiAddress.getQfqDataApi() + "home/janedoe?" + builder.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each add* method replaces any earlier entry under its key, so calling one twice keeps only
     * the last settings.
     */
    public static void addStatusBarMap(Map<String, Object> map, boolean isPenetrable) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("isPenetrable", isPenetrable);
        map.put("statusbar", infoMap);
    }

    public static void addToolbarMap(Map<String, Object> map, String toolbarBgColor, String title) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("toolbarBgColor", toolbarBgColor);
        infoMap.put("title", title);
        map.put("toolbar", infoMap);
    }

    /**
     * The five flags go in as booleans under fixed names inside "buttonInfo", in the order given
     * by the parameters.
     */
    public static void addButtonMap(Map<String, Object> map, boolean hasRefresh, boolean hasBack, boolean hasClose, boolean hasInterceptBackBtn, boolean hasPullToRefresh) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("hasRefresh", hasRefresh);
        infoMap.put("hasBack", hasBack);
        infoMap.put("hasClose", hasClose);
        infoMap.put("hasInterceptBackBtn", hasInterceptBackBtn);
        infoMap.put("hasPullToRefresh", hasPullToRefresh);
        map.put("buttonInfo", infoMap);
    }

    /**
     * Builds "?r=<current ms>&_av=<version name>&_ch=<channel>&_appid=<app id>"; the r value
     * changes on each call, so every call yields a different url.
     */
    private static String addApiParam(Context context) {
        StringBuilder apiParam = new StringBuilder();
        apiParam.append("?");
        apiParam.append("r=").append(System.currentTimeMillis());
        apiParam.append("&");
        apiParam.append("_av=").append(QfqSystemUtil.getVersionName(context));
        apiParam.append("&");
        apiParam.append("_ch=").append(QfqManager.getInstance().getConfig().getAppChannel());
        apiParam.append("&");
        apiParam.append("_appid=").append(QfqManager.getInstance().getConfig().getAppId());
        return apiParam.toString();
    }

    /**
     * Same query as addApiParam without the "r" timestamp, so repeated calls give the same string
     * while the version and config stay the same.
     */
    private static String addApiParamWithoutTime(Context context) {
        StringBuilder apiParam = new StringBuilder();
        apiParam.append("?");
        apiParam.append("_av=").append(QfqSystemUtil.getVersionName(context));
        apiParam.append("&");
        apiParam.append("_ch=").append(QfqManager.getInstance().getConfig().getAppChannel());
        apiParam.append("&");
        apiParam.append("_appid=").append(QfqManager.getInstance().getConfig().getAppId());
        return apiParam.toString();
    }
}
