package vip.qfq.component.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.App;
import testutil.ServerTest;
import testutil.WeChat;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.webbridge.WebAppBridge;

/** A page's WeChat share and WeChat's replies: the share result back to the page, the way back from a mini-program. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        server.config.addProperty("remoteConfig", true);
    }

    @Test
    public void pageSharesToMomentsHearsTheResultAndMiniProgramReturnsToTheApp() throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        WeChat.install();
        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        int web = pager.getPagePos("qfq_web_netflow");
        pager.setCurPage(web);
        run(300);
        WebView webView = ((MyQfqWebViewFragment) pager.getPage(web).getFragment()).getWebView();
        WebAppBridge bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("DRQFQ");

        // A text share to moments: the text is copied for the user to paste.
        bridge.shareV2("moment", "拜年", "一起领红包", "", "", "", "abc");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("【拜年】一起领红包", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // WeChat says the share went out: the page hears it.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = 0;
        WeChat.reply(shared);
        run(100);
        assertEquals("javascript:QFQ2019.onWxShareResult({\"SHARE_RESULT\":1})", shadowOf(webView).getLastLoadedUrl());

        // Back from a mini-program: WeChat's reply brings the app's main screen forward.
        WeChat.reply(new WXLaunchMiniProgram.Resp());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), back.getAction());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
    }
}
