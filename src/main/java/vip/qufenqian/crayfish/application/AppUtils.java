package vip.qufenqian.crayfish.application;

import android.app.Application;
import android.util.Log;

import vip.qfq.component.view.QfqPager;
import vip.qufenqian.crayfish.constant.BottomTabEnum;

public class AppUtils {
    private static Application application;
    public static int mode;
    public static boolean keepLiveEnabled;

    public static void setApplication(Application app) {
        if (app == null) {
            Log.e("Utils", "app is null.");
            return;
        }
        if (application == null) {
            application = app;
        } else {
            if (!application.equals(app)) {
                application = app;
            }
        }
    }

    /**
     * @return 是否为流量页面, 或者页面中含有流量相关的页面
     */
    public static boolean isNetflowPage(QfqPager pager, String name) {
        if ("netflow".equals(name)) {
            return true;
        }
        return pager != null && (pager.getPage(BottomTabEnum.qfq_web_netflow.name()) != null || pager.getPage(BottomTabEnum.native_netflow_accelerate.name()) != null);
    }
}
