/*
 * Drives the red-packet tab of the main screen against the ServerTest server and checks three
 * flows: the find-the-packet game, the banner, withdraw and coin-miner links with the clock-in
 * pool and pull-to-refresh, and the accelerometer shake. openTab picks the page by its pager key
 * and blocks until the pool label is filled, so every test starts from loaded index data. refresh
 * calls the swipe layout's listener directly. Server calls are checked by name in server.requests,
 * which multiples counts for the doubling call. openTab and refresh are package-visible and reused
 * by the week sign-in test.
 */
package vip.qufenqian.crayfish.function.qfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import testutil.Wait;
import com.evtaza.sdk.tool.activity.QfqWebViewActivity;

import vip.qfq.component.view.QfqPager;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity;
import vip.qufenqian.redpacket.R;

/** The red-packet tab: the server's index, the find-the-packet game, banners and pages, the clock-in pool, the shake. */
@RunWith(RobolectricTestRunner.class)
public class RedpacketTabTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        // Set once before any test in the class, so the server's config carries remoteConfig for
        // every request these tests make.
        server.config.addProperty("remoteConfig", true);
    }

    /**
     * Selecting the page is not enough on its own: run(3000) lets the fragment build its view,
     * then the wait polls until the pool label has the prefix that the index response writes, so
     * callers can read server-filled views straight away.
     */
    static View openTab() {
        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        // The page is found by its server key, not by index, so the tests do not depend on tab
        // order.
        int pos = pager.getPagePos("native_red_packet");
        pager.setCurPage(pos);
        run(3000);
        View tab = pager.getPage(pos).getFragment().getView();
        // The server's index (banners, pool, shake) answers on its own thread.
        Wait.until(() -> ((TextView) tab.findViewById(R.id.carveupMoneyTv)).getText().toString().startsWith("本场可分"));
        return tab;
    }

    @Test
    public void findingThePacketAfterTheShufflePaysItsCoinsThenDoublesThem() {
        View tab = openTab();
        // Snapshot of the Multiple requests already sent, so the final check counts only this
        // test's calls: it expects exactly two more than this.
        long paidBefore = multiples();
        TextView findTv = tab.findViewById(R.id.findRedpacketTv);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.findRedpacketPnl).getVisibility());

        tab.findViewById(R.id.findRedpacketBtn).performClick();
        assertEquals("红包准备中..", findTv.getText().toString());
        // A packet tapped while they are shuffled does not open.
        tab.findViewById(R.id.findRedpacketIv2).performClick();
        // Each poll advances the clock by 300 ms so the shuffle can finish; the wait ends when the
        // prompt text replaces the preparing text.
        Wait.until(() -> {
            run(300);
            return "哪个红包有金币？".equals(findTv.getText().toString());
        });
        assertEquals(paidBefore, multiples());
        // The coin packet, wherever the shuffle put it.
        tab.findViewById(R.id.findRedpacketIv2).performClick();
        Wait.until(() -> {
            run(200);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        assertEquals("开始找红包", findTv.getText().toString());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The pop-up message starts with the coin amount paid, 30 here.
        assertTrue(shadowOf(popup).getMessage().toString().startsWith("30"));
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> {
            run(500);
            return multiples() == paidBefore + 2;
        });
    }

    /**
     * Counts recorded request names equal to "Multiple" exactly; names that only contain it are
     * not counted.
     */
    private static long multiples() {
        return server.requests.stream().filter("Multiple"::equals).count();
    }

    @Test
    public void bannersWithdrawCoinPagesAndPullToRefreshWithTheJoinedClockInCountdown() throws Exception {
        View tab = openTab();
        Screens.tap(tab.findViewById(R.id.middleAdvertIv));
        assertEquals(server.url() + "page/banner",
                Screens.next(QfqWebViewActivity.class).get().getIntent().getStringExtra("ext_webView_from_url"));
        run(1000);
        tab.findViewById(R.id.withdrawBtn).performClick();
        assertTrue(Screens.next(QfqWebViewActivity.class).get().getIntent().getStringExtra("ext_webView_from_url")
                .contains("page/account/cashout"));

        run(1000);
        tab.findViewById(R.id.coinminerTv).performClick();
        assertTrue(Screens.next(QfqWebViewActivity.class).get().getIntent().getStringExtra("ext_webView_from_url")
                .endsWith("page/game/coinminer"));

        // Today's clock-in pool, and its page, where the user joins it; pulling the tab down reloads it.
        assertEquals("本场可分 ≈ 100.0元", ((TextView) tab.findViewById(R.id.carveupMoneyTv)).getText().toString());
        TextView carveup = tab.findViewById(R.id.carveupBtnTv);
        assertEquals("参加瓜分金币", carveup.getText().toString());
        run(1000);
        carveup.performClick();
        assertEquals("https://nbweb3.service.example/punch/index",
                Screens.next(MyQFQWebViewActivity.class).get().getIntent().getStringExtra("ext_webView_from_url"));
        // Changes the server's state, so the next index it serves reports the user as joined and
        // the button switches to the clock-in countdown.
        server.joinClockin();
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeLayout);
        refresh(tab);
        // refresh only calls the listener, so a spinner that is on here must have been turned on
        // by the tab's own code; it must be off again once the reloaded label appears.
        assertTrue(swipe.isRefreshing());
        Wait.until(() -> {
            run(100);
            return carveup.getText().toString().startsWith("打卡剩余时间");
        });
        assertTrue(!swipe.isRefreshing());
        // The countdown must tick: after two more seconds of clock the label has to differ from
        // this snapshot.
        String shown = carveup.getText().toString();
        run(2000);
        assertTrue(!shown.equals(carveup.getText().toString()));
    }

    /**
     * SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener; reading it by
     * reflection and calling onRefresh reaches the same callback a pull gesture would, without
     * simulating touches. It throws if that field is missing or unset.
     */
    static void refresh(View tab) throws Exception {
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeLayout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void shakingThePhoneRainsAPacketThenItsDoubledReward() throws InterruptedException {
        // The accelerometer is added to the shadow SensorManager before openTab, so the tab finds
        // a sensor when it registers for shake events.
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        View tab = openTab();
        TextView shakeTv = tab.findViewById(R.id.shakeTv);

        // The server's index says a packet can be shaken now.
        assertTrue(server.requests.contains("Index"));
        assertEquals("摇红包", shakeTv.getText().toString());

        // Ten readings alternate x between +20 (even i) and -20 (odd i) with 9.8 on z; run(60)
        // advances the Robolectric clock and Thread.sleep(60) real time, so code timing the shake
        // by either clock sees the readings 60 ms apart.
        for (int i = 0; i < 10; i++) {
            run(60);
            Thread.sleep(60);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i % 2 == 0 ? 20 : -20, 0, 9.8f}).setTimestamp(i).build());
        }
        // The shake is paid: the next shake counts down, then the reward pops up.
        Wait.until(() -> {
            run(50);
            // A two-digit:two-digit label, such as 00:59, means the countdown to the next shake
            // has replaced the shake prompt.
            return shakeTv.getText().toString().matches("\\d{2}:\\d{2}");
        });
        assertTrue(server.requests.contains("Shake"));
        // About a second of clock lets the reward pop-up, with its message starting at 66 coins,
        // appear after the countdown starts.
        run(1100);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(popup).getMessage().toString().startsWith("66"));
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> {
            run(500);
            return server.requests.contains("Multiple");
        });
    }
}
