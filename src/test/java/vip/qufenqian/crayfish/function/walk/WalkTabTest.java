/*
 * Exercises the walking tab end to end. A step-counter sensor is registered, the tab is shown, and
 * the WalkingService intent it started is found and run by hand so it listens to the counter. Two
 * cumulative readings give 4000 steps, after which the clock is moved past the periodic report so
 * the server pays 400 coins and the notification shows the steps. The test then signs in for the
 * week, claims the first-kilometre milestone, the time reward and the video reward, checks the
 * one-time guide appears once over two returns, and opens the two game pages.
 */
package vip.qufenqian.crayfish.function.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.evtaza.sdk.tool.activity.QfqWebViewActivity;

import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import testutil.Wait;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.service.WalkingService;
import vip.qufenqian.crayfish.view.guide.InnerGuideView;
import vip.qufenqian.redpacket.R;

/** The walking tab: steps from the phone's step counter, the server's day, its rewards and week sign-in. */
@RunWith(RobolectricTestRunner.class)
public class WalkTabTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        server.config.addProperty("remoteConfig", true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void walkTabCountsStepsAndPaysTheReachedMilestone() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before the main screen starts, so the step counter exists when the service looks
        // for it.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        int walk = pager.getPagePos("native_walk");
        pager.setCurPage(walk);
        run(500);
        View tab = pager.getPage(walk).getFragment().getView();

        // The tab starts the walking service, which starts counting.
        Intent started;
        // Skips other started services until the WalkingService intent; the loop expects one to
        // have been started, as started is dereferenced on every pass.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!WalkingService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services on its own, so the captured intent is used to
        // create the service and deliver one start command, with flags 0 and start id 1.
        Robolectric.buildService(WalkingService.class, started).create().startCommand(0, 1);
        // The step counter reports a running total, so readings of 10000 then 14000 show as 4000
        // steps, and 2 in the kilometre field.
        for (float total : new float[]{10_000, 14_000}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{total}).setTimestamp(1).build());
        }
        run(100);
        assertEquals("4000", text(tab, R.id.stepCountTv));
        assertEquals("2", text(tab, R.id.currKmTv));

        // The next refresh reports the steps: the server owes 400 coins and the first kilometre.
        int asked = server.requests.size();
        // Two minutes plus one second of clock, so the periodic report is due once.
        run(2 * 60_000 + 1_000);
        Wait.until(() -> {
            run(100);
            return server.requests.subList(asked, server.requests.size()).contains("Walk/Index")
                    && "400".equals(text(tab.findViewById(R.id.stepRewardPnl), R.id.coinTv));
        });
        // The walking notification shows them.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = false;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            // Any notification whose title contains 4000 counts; notifications without a title are
            // skipped.
            shown |= title != null && title.toString().contains("4000");
        }
        assertTrue(shown);

        // The week's sign-in from the server: signing today plays its video, then the server counts it.
        TextView signin = tab.findViewById(R.id.weekSigninBtn);
        assertEquals("签到领奖励", signin.getText().toString());
        signin.performClick();
        Wait.until(() -> {
            run(500);
            return "再签6天奖励1元".equals(signin.getText().toString());
        });
        assertTrue(server.requests.contains("WeekSignIn"));

        // The first kilometre's milestone: its reward video, then the server pays it.
        View mileagePnl = tab.findViewById(R.id.mileagePnl);
        // The tag mileagePnl_1 picks the first kilometre's milestone among the panel's children.
        mileagePnl.findViewWithTag("mileagePnl_1").performClick();
        Wait.until(() -> {
            run(500);
            return server.requests.contains("Walk/MileageAward");
        });

        // The time reward is due: the server pays it, then the panel counts down to the next one.
        View timeReward = tab.findViewById(R.id.timeRewardPnl);
        TextView timeInfo = timeReward.findViewById(R.id.infoTv);
        assertEquals("时段奖励", timeInfo.getText().toString());
        timeReward.performClick();
        // The server's timed rewards wait an hour.
        Wait.until(() -> {
            run(500);
            // Either exactly an hour, or 00:59 with any seconds if a second passed before the
            // read.
            return timeInfo.getText().toString().matches("01:00:00|00:59:\\d\\d");
        });

        // The video reward: its video, then the server pays it and the panel counts down too.
        View videoReward = tab.findViewById(R.id.videoRewardPnl);
        TextView videoInfo = videoReward.findViewById(R.id.infoTv);
        assertEquals("视频奖励", videoInfo.getText().toString());
        videoReward.performClick();
        Wait.until(() -> {
            run(500);
            return videoInfo.getText().toString().matches("01:00:00|00:59:\\d\\d");
        });

        // The one-time guide: shown when the tab comes back after its first data, and only once.
        for (int round = 0; round < 2; round++) {
            pager.setCurPage(0);
            run(200);
            pager.setCurPage(walk);
            run(200);
        }
        assertEquals(1, guides(main.getWindow().getDecorView()));

        // The games' panels open their pages.
        Screens.tap(tab.findViewById(R.id.idiomPnl));
        assertTrue(gamePage().endsWith("game/idiom"));
        Screens.tap(tab.findViewById(R.id.cardPnl));
        assertTrue(gamePage().endsWith("game/scratchcard"));
    }

    private static String gamePage() {
        return Screens.next(QfqWebViewActivity.class).get().getIntent().getStringExtra("ext_webView_from_url");
    }

    /**
     * Counts InnerGuideView instances in the view tree by depth-first recursion over every
     * ViewGroup's children, including nested guides.
     */
    private static int guides(View view) {
        int count = view instanceof InnerGuideView ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                count += guides(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
