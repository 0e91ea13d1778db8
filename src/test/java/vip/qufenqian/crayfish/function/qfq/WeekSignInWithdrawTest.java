/*
 * Runs a full week of sign-ins on the red-packet tab, moving the server's clock one day between
 * them, then withdraws the week's cash. The setup poses as a returning WeChat user by setting the
 * login flag and the stored openid and profile before the tab opens. Each day taps the button,
 * waits until the WeekSignIn count equals the day number and the label no longer carries the
 * sign-in prefix, then shifts the clock and refreshes. The withdraw is tried first with the
 * withdraw list answered without a model, which must not reach WeekSignInDraw, then normally.
 */
package vip.qufenqian.crayfish.function.qfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.run;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.ServerTest;
import testutil.Wait;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qufenqian.redpacket.R;

/** The week's sign-in panel: seven days of sign-ins, then its cash drawn to the user's bound WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WeekSignInWithdrawTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        server.config.addProperty("remoteConfig", true);
    }

    @Test
    public void aWeekOfSignInsThenItsCashGoesToTheBoundWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A user who logged in with WeChat before: the app logs in with that openid and binds it.
        QfqManager.getInstance().getConfig().setWechatLogin(true);
        QfqPreferencesUtil.putString(app, "login_wx_openid", "o-week");
        QfqPreferencesUtil.putString(app, "login_wx_info_detail", "{\"openid\":\"o-week\",\"nickname\":\"周\"}");
        View tab = RedpacketTabTest.openTab();
        TextView signin = tab.findViewById(R.id.weekSigninBtn);
        try {
            for (int day = 1; day <= 7; day++) {
                // Only the seventh day shows the 1-yuan label; days one to six show the generic
                // reward label.
                assertEquals(day == 7 ? "签到领1元红包" : "签到领奖励", signin.getText().toString());
                signin.performClick();
                // A fresh local per round, since the lambda below can capture only an effectively
                // final value and the loop variable changes.
                long signed = day;
                // Signed: the panel shows what is left (or the withdraw on the seventh day).
                Wait.until(() -> {
                    run(500);
                    return server.requests.stream().filter("WeekSignIn"::equals).count() == signed
                            && !signin.getText().toString().startsWith("签到领");
                });
                if (day < 7) {
                    // The next day: pulling the tab down reloads the panel.
                    server.clockOffsetMillis += 86_400_000L;
                    RedpacketTabTest.refresh(tab);
                    Wait.until(() -> {
                        run(100);
                        return signin.getText().toString().startsWith("签到领");
                    });
                }
            }
        } finally {
            // Reset in finally so later tests on the same server see an unshifted clock even when
            // an assertion fails mid-week.
            server.clockOffsetMillis = 0;
        }
        assertEquals("提现1元", signin.getText().toString());
        // A withdraw list answered without its model sends the user to WeChat's mini program.
        server.withoutModel.add("v1/withdrawlist");
        signin.performClick();
        Wait.until(() -> {
            run(200);
            return server.requests.contains("v1/withdrawlist");
        });
        // A second of clock gives any draw request time to be sent before the check that none was.
        run(1000);
        assertFalse(server.requests.contains("WeekSignInDraw"));
        server.withoutModel.clear();
        signin.performClick();
        Wait.until(() -> {
            run(200);
            return "提现申请已提交".equals(ShadowToast.getTextOfLatestToast());
        });
        // The successful withdraw also binds WeChat, and the panel starts over at the first day's
        // label.
        assertTrue(server.requests.contains("share/bindwechat") && server.requests.contains("WeekSignInDraw"));
        // A new week begins.
        assertEquals("签到领奖励", signin.getText().toString());
    }

}
