/*
 * Opens the URL in a MyWebConfig either in the app's own web view activity or through
 * BrowserLauncher, as the config chooses. Any exception is swallowed and nothing opens, including
 * a missing activity class or, on the BrowserLauncher path, a context that is not an Activity.
 */
package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

import vip.qufenqian.crayfish.entities.common.MyWebConfig;

/**
 * 网页启动器
 */

public class WebLauncher {

    /**
     * 按照配置打开网页
     * @param context 需要传递Activity站，除非是自己的网页activity
     */
    public static void openWeb(Context context, MyWebConfig config) {
        try {
            if (config.isUsedSelfActivity()) {
                Bundle bundle = new Bundle();
                bundle.putString("ext_webView_from_url", config.getUrl());
                // The whole config is passed as its toString() text alongside the URL.
                bundle.putString("ext_webView_pageconfig", config.toString());

                if(!TextUtils.isEmpty(config.getBottomTabName())){
                    bundle.putString("bottomTabName", config.getBottomTabName());
                }
                // The activity is loaded by class name at run time, so renaming or moving that
                // class fails only here, with no error shown.
                ActivityLauncher.startActivityWithExtras(context, (Class<? extends Activity>) Class.forName("vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity"), bundle);
            }
            else {
                BrowserLauncher.open(0, config.getUrl(), config.toString(), (Activity) context);
            }
        } catch (Exception e) {
        }
    }

}
