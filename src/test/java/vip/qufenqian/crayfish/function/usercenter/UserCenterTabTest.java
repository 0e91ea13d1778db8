/*
 * Opens the user-centre page of the main pager, checks each tab title's colour, then waits for the
 * server's coin text and its single task entry. It checks the settings rows that should be
 * present, then opens the feedback page, the floating-ball settings, the hidden page after seven
 * version taps, and the task's welfare page. row finds a settings row by its label after forcing a
 * layout, and nextUrl reads the URL extra of the next started activity of a given class.
 */
package vip.qufenqian.crayfish.function.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.sdk.tool.activity.QfqNormalActivity;
import com.evtaza.sdk.tool.activity.QfqWebViewActivity;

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
import vip.qfq.sdk.R;
import vip.qufenqian.crayfish.function.MainActivity;

/** The user-centre tab: the server's coins, the settings list, its hidden page and the task entries. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        server.config.addProperty("remoteConfig", true);
    }

    /**
     * Measures and lays out the list at exactly 720 × 2560 on every call, so rows are bound even
     * after earlier clicks; the rows are searched by their label and the first match is returned,
     * or null when no laid-out row matches.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.infoTv)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Drains the started-activity queue, skipping and discarding intents of other classes, and
     * returns the first match's URL extra, or null if none is queued.
     */
    private static String nextUrl(Class<?> type) {
        Intent intent;
        Application app = RuntimeEnvironment.getApplication();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent.getStringExtra("ext_webView_from_url");
            }
        }
        return null;
    }

    @Test
    public void userCentreShowsTheServersCoinsAndOpensEachEntry() {
        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        int pos = pager.getPagePos("native_netflow_usercenter");
        pager.setCurPage(pos);
        // The server's tabs show their titles: the chosen one in its own colour.
        for (int i = 0; i < pager.getTabSize(); i++) {
            TextView title = pager.getChildAt(i).findViewById(vip.qfq.component.R.id.tv_name);
            assertEquals(title.getText().toString(), i == pos ? 0xFF2A89FF : 0xFF999999, title.getCurrentTextColor());
        }
        View tab = pager.getPage(pos).getFragment().getView();
        // Both conditions must hold: the coin text from the server and exactly one child in the
        // task panel, the entry clicked at the end.
        Wait.until(() -> {
            run(200);
            return "今日获得0金币".equals(((TextView) tab.findViewById(R.id.dailyBeanTv)).getText().toString())
                    && ((ViewGroup) tab.findViewById(R.id.taskPnl)).getChildCount() == 1;
        });
        assertEquals("约0.0元", ((TextView) tab.findViewById(R.id.moneyTv)).getText().toString());

        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The profile entries depend on whether the login was done when the main screen started.
        for (String name : new String[]{"悬浮球设置", "意见反馈", "隐私政策", "当前版本"}) {
            // assertNotNull uses the name as its message, so a missing row is named in the
            // failure.
            assertNotNull(name, row(list, name));
        }
        row(list, "意见反馈").performClick();
        assertEquals("https://nbweb.service.example/page/help/feedbacklist", nextUrl(QfqWebViewActivity.class));
        row(list, "悬浮球设置").performClick();
        assertNotNull(Screens.next(NetflowSettingActivity.class));
        // Seven quick taps on the version open the hidden data page.
        for (int i = 0; i < 7; i++) {
            row(list, "当前版本").performClick();
        }
        assertTrue(nextUrl(QfqNormalActivity.class).contains("home/janedoe?"));

        // The server's task entry opens its welfare page.
        ((ViewGroup) tab.findViewById(R.id.taskPnl)).getChildAt(0).performClick();
        assertEquals("https://nbweb.service.example/welfare/index", nextUrl(QfqWebViewActivity.class));
    }
}
