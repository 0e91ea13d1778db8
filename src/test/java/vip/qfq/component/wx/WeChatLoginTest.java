/*
 * Drives a WeChat login from the splash screen with WeChat first absent and then installed,
 * feeding hand-built auth replies in through the WeChat test helper. The shared process state is
 * set first: the WeChat-login flag on the SDK config, the device, the storage permissions and the
 * privacy flag. Starting the main screen then brings up the splash. One login button is reused for
 * every case, so each case relies on the previous one having given the button back. A refused code
 * stores no openid. A code the server accepts brings the user-info and bind requests, the stored
 * openid and the SDK's init.
 */
package vip.qfq.component.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.Device;
import testutil.Screens;
import testutil.ServerTest;
import testutil.Wait;
import testutil.WeChat;
import vip.qfq.component.R;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qfq.component.splash.lifecycle.QfqProcessLifecycleOwnerInitializer;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qufenqian.crayfish.function.MainActivity;

/** Logging in with WeChat from the splash, when the app's config asks for it. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends ServerTest {
    /**
     * Builds the reply WeChat would send back. The state is "sendAuth_" plus this app's package
     * name, so it has the form of a reply to this app's own request; a null code is used for the
     * cancel case.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "sendAuth_" + RuntimeEnvironment.getApplication().getPackageName();
        return resp;
    }

    @Test
    public void splashLoginTellsWhenWeChatIsMissingThenLogsInWithItsReply() throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Set on the shared QfqManager config before the splash exists, so the splash reads it
        // when it decides to show the login button.
        QfqManager.getInstance().getConfig().setWechatLogin(true);
        Device.setUp();
        Device.serve(vip.qufenqian.crayfish.service.NetworkFloatingService.class);
        Robolectric.setupContentProvider(QfqProcessLifecycleOwnerInitializer.class);
        // Granted up front so the splash does not stop at the storage-permission request that a
        // first run goes through.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the privacy flag already stored, the splash skips the privacy page and goes
        // straight on to the login button.
        QfqPreferencesUtil.putBoolean(app, "HAS_SHOW_PRIVACY", true);
        // Only the main screen is built; the splash is the activity it starts, which Screens.next
        // picks up.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<QfqSplashActivity> splash = Screens.next(QfqSplashActivity.class);
        View login = splash.get().findViewById(R.id.btn_wx_login);
        Wait.until(() -> login.getVisibility() == View.VISIBLE);

        // WeChat is not on the phone: every tap tells the user so and gives the button back.
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            login.performClick();
            // The toast is reset before each tap, so the latest toast can only come from this tap.
            assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
            // Lets the main looper run the posted work that restores the button before its
            // visibility is checked.
            run(100);
            assertEquals(View.VISIBLE, login.getVisibility());
        }

        // Once WeChat is installed, the tap asks it; the user cancels there: back to the button, with its toast.
        WeChat.install();
        login.performClick();
        // The button hides while the request to WeChat is out, so a second tap cannot start a
        // second login.
        assertEquals(View.GONE, login.getVisibility());
        WeChat.reply(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("登陆取消", ShadowToast.getTextOfLatestToast());
        run(100);
        assertEquals(View.VISIBLE, login.getVisibility());

        // A granted reply whose code the server refuses: the login fails and the button comes back.
        login.performClick();
        // An empty code still counts as granted (ERR_OK), so this reaches the server, which must
        // refuse it.
        WeChat.reply(auth(BaseResp.ErrCode.ERR_OK, ""));
        Wait.until(() -> {
            run(100);
            return login.getVisibility() == View.VISIBLE;
        });
        // The default "" is returned when nothing was stored, so this passes only if the refused
        // login saved no openid.
        assertEquals("", QfqPreferencesUtil.getString(app, "login_wx_openid", ""));

        // WeChat grants it: the server names the user, who logs in and binds WeChat, and the splash goes on.
        login.performClick();
        WeChat.reply(auth(BaseResp.ErrCode.ERR_OK, "code-1"));
        Wait.until(() -> {
            run(100);
            // Both the bind request and the SDK init must be done; checking only one could end the
            // wait before the splash has gone on.
            return server.requests.contains("share/bindwechat") && QfqManager.getInstance().isSdkInitSuccess();
        });
        assertTrue(server.requests.contains("v2/WeiXin/GetUserInfo"));
        // The stored openid must equal "o" followed by the hex hash of "code-1", which ties the
        // saved login to this reply's code and not to the refused one.
        assertEquals("o" + Integer.toHexString("code-1".hashCode()), QfqPreferencesUtil.getString(app, "login_wx_openid", ""));
        assertTrue(QfqPreferencesUtil.getString(app, "login_wx_info_detail", "").contains("微信用户"));
    }
}
