/*
 * Base of the objects that page script in a WebView calls: it holds the hosting activity and
 * offers vibration, sharing and network-type calls, plus isActivityUnavailable, which subclasses
 * use as a guard before touching the activity. Where the activity is missing, the code falls back
 * to the MyApplication instance for the context or the package name. Sharing goes one of two ways:
 * by reflection to a WeChat share helper in the app's own package, or by an explicit intent to a
 * share-board activity.
 */
package vip.qufenqian.crayfish.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.crayfish.util.NetworkUtil;

public class BaseWebBridge {
    /**
     * Hosting activity, which may be null, for instance when WebAppBridge is built from a fragment
     * not yet attached to an activity. Callers check it or use isActivityUnavailable.
     */
    protected Activity activity;

    public BaseWebBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * 手机震动功能
     */
    @JavascriptInterface
    public void shakeCallback(int milliseconds) {
        // Vibrates for a fixed 1000 ms only when the argument is exactly 1. Any other value, such
        // as 500, does nothing, so the argument works as an on flag rather than a duration.
        if (milliseconds == 1 && MyApplication.getInstance().getApplicationContext() != null) {
            Vibrator vibrator = (Vibrator) MyApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        }
    }

    /**
     * 支持微信、朋友圈分享
     *
     * @param shareType 微信好友传wechat,朋友圈传moment,其他值打开分享面板
     * @param title     分享的标题
     * @param content   分享的内容
     * @param srcLink   分享图片地址
     * @param shareUrl  跳转地址
     */
    @JavascriptInterface
    public void shareV2(String shareType, String title, String content, String srcLink, String shareUrl, String actUrl, String shareCode) {

        // Share code passed to the helper: 100 for wechat, 200 for moment and 0 otherwise. The 0
        // case never reaches the helper, because the switch below sends every other type to the
        // board.
        int type = 0;
        if ("wechat".equals(shareType)) {
            type = 100;
        } else if ("moment".equals(shareType)) {
            type = 200;
        }

        // Package name of the running app; both the helper class and the board activity are looked
        // up under it.
        String packageName;
        if (activity != null) {
            packageName = activity.getPackageName();
        } else {
            packageName = MyApplication.getInstance().getApplicationContext().getPackageName();
        }
        // A missing type goes to the share board too.
        switch (shareType == null ? "" : shareType) {
            case "moment":
            case "wechat": //微信朋友圈或微信好友
                try {
                    // The helper is found by name at run time and all its declared constructors
                    // are made accessible. The first one is then called with no arguments; if it
                    // needs arguments, newInstance throws and the catch below handles it.
                    final Class<?> clazz = Class.forName(packageName + ".util.ShareWXUtil");
                    final Constructor<?>[] constructors = clazz.getDeclaredConstructors();
                    AccessibleObject.setAccessible(constructors, true);
                    for (Constructor<?> constructor : constructors) {
                        if (constructor.isAccessible()) {  //只执行一个构造方法
                            final Object shareUtil = constructor.newInstance();
                            final Method shareWeixin = clazz.getDeclaredMethod("shareWeixin",
                                    Context.class, int.class, String.class, String.class, String.class, String.class);
                            // Arguments go in the helper's order: the activity as Context
                            // (possibly null), the type, then title, shareUrl, content and
                            // srcLink.
                            shareWeixin.invoke(shareUtil, activity, type, title, shareUrl, content, srcLink);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed WeChat share ends here and does not fall through to the share board.
                break;
            default:
                String pkgName = packageName;
                Intent intent = new Intent();
                // An explicit component under the app's own package, so the board activity must be
                // declared in this app.
                intent.setClassName(pkgName, pkgName + ".ui.main.activity.ShareBoardActivity");
                intent.putExtra("SHARE_MSG", content);
                // The QR-code link is built from the share code that BrowserLauncher returns.
                intent.putExtra("SHARE_SRC_LINK", "https://share.example/share/qrcode/" + BrowserLauncher.getShareCode());
                intent.putExtra("SHARE_TITLE", title); //分享图片标题
                intent.putExtra("SHARE_URL", srcLink); //分享的图片
                intent.putExtra("SHARE_CoinUrl", shareUrl); //跳转地址
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Reached when starting from the activity throws, including when activity is
                    // null. Started from the application, the board needs a task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().startActivity(intent);
                }
        }
    }

    /**
     * 获取网络类型
     */
    @JavascriptInterface
    public String getNetType() {
        return NetworkUtil.getNetworkTypeName(MyApplication.getInstance().getApplicationContext());
    }

    /**
     * True when there is no activity, or when it is finishing or already destroyed. Subclasses
     * return early on true, so they never start screens from, or read state through, a dead
     * activity.
     */
    public boolean isActivityUnavailable() {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }
}
