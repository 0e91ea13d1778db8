/*
 * Drives a web page's WeChat shares through the page's bridge and feeds WeChat's replies back,
 * checking what reaches the page and what the app does. Before each test, WeChat is marked
 * installed, the main screen is opened and its remote-config web tab is selected. The tab's
 * WebView and its bridge are then kept in fields. A direct moments share copies the text and hears
 * the share result. A "qq" or unnamed share type goes through the share board instead, which can
 * copy a link or send to the WeChat timeline.
 */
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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import testutil.WeChat;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.qfq.MyQfqWebViewFragment;
import vip.qufenqian.crayfish.webbridge.WebAppBridge;
import vip.qufenqian.wifionekey.R;
import vip.qufenqian.wifionekey.ui.main.activity.ShareBoardActivity;

/** A page's WeChat share and WeChat's replies: the share result back to the page, the way back from a mini-program. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest extends ServerTest {
    /**
     * Set by openWebTab before every test, so the tests can read the scripts the page was sent.
     */
    private WebView webView;
    /**
     * The object registered on the WebView under "DRQFQ"; tests call it as the page's script
     * would.
     */
    private WebAppBridge bridge;

    @BeforeClass
    public static void setUpServer() {
        // Set once before any test starts the app, so the main screen builds from the remote
        // template, which has the qfq_web_netflow tab that openWebTab looks up.
        server.config.addProperty("remoteConfig", true);
    }

    @Test
    public void pageSharesToMomentsHearsTheResultAndMiniProgramReturnsToTheApp() {
        Application app = RuntimeEnvironment.getApplication();

        // A text share to moments: the text is copied for the user to paste.
        bridge.shareV2("moment", "拜年", "一起领红包", "", "", "", "abc");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The title goes in the corner brackets and the description follows: "拜年" and "一起领红包"
        // become "【拜年】一起领红包".
        assertEquals("【拜年】一起领红包", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // WeChat says the share went out: the page hears it.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // 0 is the success code (BaseResp.ErrCode.ERR_OK), which the page should see as
        // SHARE_RESULT 1.
        shared.errCode = 0;
        WeChat.reply(shared);
        // The result reaches the WebView through posted work, so the looper must run before the
        // last loaded URL is read.
        run(100);
        assertEquals("javascript:QFQ2019.onWxShareResult({\"SHARE_RESULT\":1})", shadowOf(webView).getLastLoadedUrl());

        // Back from a mini-program: WeChat's reply brings the app's main screen forward.
        WeChat.reply(new WXLaunchMiniProgram.Resp());
        // getNextStartedActivity takes the intent off the queue, so a later test step would not
        // see it again.
        Intent back = shadowOf(app).getNextStartedActivity();
        // The intent names no component. Its action is the package name, and resolving that action
        // must land on MainActivity.
        assertEquals(app.getPackageName(), back.getAction());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
    }

    /** Native graphics, as on a phone: the launcher icon's thumbnail stays within WeChat's 64 KB. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageOpensTheShareBoardWhichCopiesTheLinkAndSharesToMoments() {
        Application app = RuntimeEnvironment.getApplication();

        // A "qq" share type does not go straight to WeChat but opens the share board, with the
        // page URL as the link.
        bridge.shareV2("qq", "拜年", "一起领红包", "", "https://page.example/red", "", "abc");
        ShareBoardActivity board = Screens.next(ShareBoardActivity.class).get();
        assertTrue(Screens.texts(board).contains("拜年"));
        Screens.tap(board.findViewById(R.id.share_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the share service's qrcode address, not the page URL that was passed
        // in.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://share.example/share/qrcode/"));
        // The board closes after a single action, so every share needs a fresh board.
        assertTrue(board.isFinishing());

        // A page that names no share type gets the board too.
        bridge.shareV2(null, "拜年", "一起领红包", "", "https://page.example/red", "", "abc");
        // Screens.next must find a second, new board, because the first one already finished.
        board = Screens.next(ShareBoardActivity.class).get();
        Screens.tap(board.findViewById(R.id.share_moment));
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The share is an intent aimed at the WeChat package; its request is carried in intent
        // extras.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The -1 default can never be a scene value, so a missing extra fails the check instead of
        // matching.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("https://page.example/red", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertTrue(board.isFinishing());
    }

    /** On a phone with WeChat, the user opens the main screen's web tab: its page and the page's bridge. */
    @Before
    public void openWebTab() throws java.io.IOException {
        // Installed before the main screen exists, so the app sees WeChat from the start.
        WeChat.install();
        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        // The tab is looked up by name, because its position depends on the remote template.
        int web = pager.getPagePos("qfq_web_netflow");
        pager.setCurPage(web);
        // The fragment and its WebView are made only when the tab is first shown, so the looper
        // runs before they are read.
        run(300);
        webView = ((MyQfqWebViewFragment) pager.getPage(web).getFragment()).getWebView();
        // The bridge is the object registered under "DRQFQ", which is the name the page's script
        // calls.
        bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("DRQFQ");
    }
}
