/*
 * Builds the user-centre screen, lays out its settings list and checks the four entry names in
 * order. The privacy entry must start the policy page, and seven taps on the version entry must
 * start the hidden page. The helper next drains the application's queue of started activities
 * until it finds one of the wanted class.
 */
package vip.qufenqian.crayfish.function.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.sdk.tool.activity.QfqNormalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.Screens;
import vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity;
import vip.qufenqian.netflowlibrary.R;

/** The settings screen without the reward switch: its entries, the policy page and the hidden page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Pulls intents off the shared started-activity queue, discarding those of other classes,
     * until one matches; it returns null once the queue is empty. Discarded intents are gone for
     * later calls.
     */
    private static Intent next(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void settingsListOpensItsPagesAndSevenTapsTheHiddenOne() {
        MyUserCenterActivity screen = Robolectric.buildActivity(MyUserCenterActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The RecyclerView creates its rows only when it is laid out; without this, getChildCount
        // would be 0 and names would stay empty.
        Screens.layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.infoTv)).getText().toString());
        }
        assertEquals(List.of("意见反馈", "隐私政策", "用户协议", "当前版本"), names);

        // Row 1 is the privacy entry and row 3 the version entry, by the order asserted just
        // above.
        list.getChildAt(1).performClick();
        assertTrue(next(QfqNormalActivity.class).getStringExtra("ext_webView_from_url")
                .startsWith("https://nbweb.service.example/page/help/privacy_protocol?r="));
        for (int i = 0; i < 7; i++) {
            list.getChildAt(3).performClick();
        }
        assertTrue(next(MyQFQWebViewActivity.class).getStringExtra("ext_webView_from_url").contains("home/zhoumin?"));
    }
}
