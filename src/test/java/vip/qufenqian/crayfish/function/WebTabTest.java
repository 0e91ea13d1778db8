/*
 * Opens the web tab of the remote template and checks its page URL and page config, then talks to
 * the page through its bridges. "QFQ" handles ad videos and the video dialog, a local broadcast
 * carries a share result, and "DRQFQ" covers network type, app usage, native screens and tab
 * jumps. Every answer to the page is a javascript: URL loaded into the same WebView. So each step
 * reads the last loaded URL, and must run the looper long enough first for the answer to arrive.
 */
package vip.qufenqian.crayfish.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtaza.sdk.tool.activity.dialog.QfqVideoDialog1Activity;
import com.evtaza.sdk.tool.js.JsBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import testutil.Wait;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.webbridge.WebAppBridge;

/** The web tab of the remote template, its page config and its three bridges. */
@RunWith(RobolectricTestRunner.class)
public class WebTabTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        // Set before any test starts the app, so the main screen builds from the remote template
        // that has the web tab.
        server.config.addProperty("remoteConfig", true);
    }

    private static String lastScript(WebView webView) {
        // Both page loads and script calls go through loadUrl, so the last loaded URL is either
        // the page itself or the latest javascript: call.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void webTabLoadsItsPageAndItsBridgesTalkToIt() {
        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        // The web tab is found by name, because its position comes from the remote template.
        int web = pager.getPagePos("qfq_web_netflow");
        pager.setCurPage(web);
        run(300);
        MyQfqWebViewFragment fragment = (MyQfqWebViewFragment) pager.getPage(web).getFragment();
        WebView webView = fragment.getWebView();
        // Loaded once the user is logged in; the page config shows the refresh button and pull.
        assertEquals("https://nbweb.service.example/netflow/index", lastScript(webView));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(vip.qfq.sdk.R.id.refresh_iv).getVisibility());
        assertTrue(fragment.getSwipeRefreshLayout().isEnabled());

        // "QFQ": a video ad the page asks for, and its answer.
        JsBridge qfq = (JsBridge) shadowOf(webView).getJavascriptInterface("QFQ");
        // ready() makes the bridge answer with onShow once the looper runs.
        qfq.ready();
        run(100);
        assertEquals("javascript:onShow()", lastScript(webView));
        // The last argument names the callback, and the result comes back as a call to that name.
        qfq.showVideoAd(1, "web_video", "onVideoDone");
        // Two seconds of looper time let the video finish; the callback then gets '1'.
        run(2000);
        assertEquals("javascript:onVideoDone('1')", lastScript(webView));
        // The "watch a video" dialog, then the video.
        qfq.pullVideoWithDialog(1, "{\"adConfig\":{\"adType\":1,\"adCode\":\"dialog_video\",\"time\":1},\"textInfo\":{\"preDesc\":\"再看\",\"number\":2,\"unit\":\"次\"}}");
        // The JSON gives the dialog's ad config and its text parts, and the dialog screen must
        // open from it.
        run(100);
        assertNotNull(Screens.next(QfqVideoDialog1Activity.class));
        // Three seconds let the dialog's video close, and the close is reported to the page.
        run(3000);
        assertEquals("javascript:QFQ.onRewardVideoClose()", lastScript(webView));
        // A share result reaches the page.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE").putExtra("result", 1));
        run(100);
        // The broadcast's "result" extra is passed on under the same key, unlike the SHARE_RESULT
        // key of a direct WeChat reply.
        assertEquals("javascript:QFQ2019.onWxShareResult({\"result\":1})", lastScript(webView));

        // "DRQFQ": network, usage list (answered later), native screens and tab jumps.
        WebAppBridge drqfq = (WebAppBridge) shadowOf(webView).getJavascriptInterface("DRQFQ");
        // The device is set to a Wi-Fi network, so the bridge reports "WIFI".
        testutil.Device.wifi("Home");
        assertEquals("WIFI", drqfq.getNetType());
        // The call only answers status "1" at once; the list itself arrives later through its
        // callback.
        assertEquals("{\"status\":\"1\"}", drqfq.getAppUsageList(0, System.currentTimeMillis()));
        Wait.until(() -> lastScript(webView).startsWith("javascript:getAppUsageListDataBack("));
        // A native screen is opened by its class's simple name.
        drqfq.openActivity("JunkActivity", null);
        assertNotNull(Screens.next(JunkActivity.class));
        // "bottomTab" takes a tab name and selects that tab on the pager, not on a new screen.
        drqfq.openActivity("bottomTab", "native_netflow_accelerate");
        run(100);
        assertEquals(0, pager.getCurPageIndex());
        // Leaving the tab tells the page.
        assertEquals("javascript:QFQ.onHide()", lastScript(webView));
    }
}
