/*
 * Robolectric tests that run the app's background pieces against a test server whose config turns
 * remoteConfig on: the floating traffic ball and its ongoing notification, the step notification,
 * the timed alert alarms, the detect service's triggers, and the keep-alive service with the
 * unlock invitation. Most tests open the main screen through App.mainScreen and then let queued
 * and delayed work run with run(ms). They then read the results back from Robolectric shadows:
 * posted notifications, started activities and services, views added to the window manager, and
 * scheduled alarms. The helpers below only read or fake system state; they hold no state of their
 * own.
 */
package vip.qufenqian.crayfish.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.Collections;

import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import vip.qufenqian.common.ad.FullScreenVideoLoader;
import vip.qufenqian.crayfish.detect.DetectService;
import vip.qufenqian.crayfish.detect.DetectWindow;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.notification.AlarmReceiverService;
import vip.qufenqian.crayfish.promo.StepCounter;
import vip.qufenqian.crayfish.screen.UnlockNotifyActivity;
import vip.qufenqian.crayfish.webbridge.StringHolder;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qufenqian.redpacket.R;

/** The parts that run behind the screens: the floating ball, notifications, alarms, triggers, keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest extends ServerTest {
    /**
     * Runs once before any test in the class, so every app start in this class sees the inherited
     * server's config with remoteConfig already set.
     */
    @BeforeClass
    public static void setUpServer() {
        server.config.addProperty("remoteConfig", true);
    }

    /**
     * Returns the notification the shadow NotificationManager holds under this id, or null if
     * nothing was posted with it. Callers then fail with a NullPointerException rather than a
     * failed assertion.
     */
    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null", so an absent title fails the
        // comparison instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Replaces the ActivityManager's process list with this single entry. Code that inspects
     * running processes then sees the app as cached (background) or foreground. The entry's pid is
     * 1 and it lists no packages.
     */
    private static void appInBackground(boolean background) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void floatingBallShowsTheTrafficFollowsItsModeAndOpensTheAppFromTheBackground() {
        // The ball is an overlay window, so the overlay permission must be granted before the main
        // screen starts its service.
        ShadowSettings.setCanDrawOverlays(true);
        // Runs ProcessLifecycleOwner's initializer so the process lifecycle follows activity
        // callbacks. Without it, the main screen's observer would never see the app leave the
        // foreground, and the observer count checked at the end would not be meaningful.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> main = App.mainScreen();
        // Lets the main screen's start, its service binding and any delayed work finish before the
        // event is posted.
        run(1000);
        // The main screen started and bound the ball's service; the web page's traffic line reaches it.
        EventBus.getDefault().post(new StringHolder("1KB/s|5|35金币|50|1|2MB"));
        // Gives the subscriber time to handle the line. The assertions below show that the third
        // field ("35金币") reaches the ball and the title, and the last field ("2MB") reaches the
        // notification text.
        run(100);
        // Uses the binder the main screen kept from its binding to reach the running service
        // instance.
        NetworkFloatingService service = main.get().floatingBinder.getService();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The main screen's start reaches the bound service too.
        service.onStartCommand(new Intent(service, NetworkFloatingService.class), 0, 1);
        // The ball is counted, not just found, so a start command that adds a second window would
        // fail the single-ball check.
        View ball = null;
        int balls = 0;
        // The shadow window manager lists every view added through it. Only the view holding
        // coinTv is the ball.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.coinTv) != null) {
                ball = v;
                balls++;
            }
        }
        // Started and bound, the service shows one ball.
        assertEquals(1, balls);
        assertEquals("35金币", ((TextView) ball.findViewById(R.id.coinTv)).getText().toString());
        // 1001 is the ongoing notification's id. Its title joins the started message with the coin
        // field.
        Notification ongoing = notification(1001);
        assertEquals("省流量赚钱已启动 | 已赚35金币", title(ongoing));
        assertEquals("本次省流量: 2MB", String.valueOf(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // "On connection" mode: the ball hides while the app is away from the screen.
        NetworkFloatingService.settingMode = 2;
        // ProcessLifecycleOwner reports the app as stopped only after a short delay of about 700
        // ms, so run(1000) is needed before the hidden ball can be seen.
        main.pause().stop();
        run(1000);
        assertEquals(View.GONE, ball.getVisibility());

        // A tap on the ball while the app is in the background opens it.
        appInBackground(true);
        // The down and up events are 50 ms and 2 pixels apart, so they form a short press rather
        // than a long drag.
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 12, 0));
        // getNextStartedActivity removes and returns the oldest started-activity intent not yet
        // read.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // The main screen goes: it lets go of the services and of the app's foreground changes.
        int observers = ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount();
        main.destroy();
        // An empty list means destroy unbound every connection the main screen had made, including
        // the floating service's.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // Exactly one observer goes away: the one the main screen registered for foreground
        // changes.
        assertEquals(observers - 1, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
    }

    @Test
    public void stepsReachTheWalkingNotificationThroughTheMainScreen() {
        // Steps reach the notification through the main screen, so it must be started and settled
        // first.
        App.mainScreen();
        run(1000);
        // The first value sets the base and the second is read against it: 6234 − 5000 = 1234, the
        // count the title must show.
        StepCounter.getInstance().setSteps(5000);
        StepCounter.getInstance().setSteps(6234);
        run(100);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = false;
        // The step notification's id is not fixed here, so every posted notification is scanned.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // |= keeps shown true once any title matches.
            shown |= title(n).contains("今日步数: 1234步");
        }
        assertTrue(shown);
    }

    @Test
    public void timedAlertFallsInsideTheDayAndPostsTheNextTextThatOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Scheduling needs no screen. The next alarm's trigger time must fall between 08:00 and
        // 21:00 and must not be in the past.
        AlarmReceiverService.scheduleAutoNotification(app);
        ShadowAlarmManager.ScheduledAlarm first = shadowOf(alarms).getNextScheduledAlarm();
        assertWithinTheDay(first.getTriggerAtMs());

        // Starting the alert service directly stands in for the alarm firing. It posts under id
        // 1003 on the "common" channel.
        Robolectric.buildService(AlarmReceiverService.class).create().startCommand(0, 1);
        Notification alert = notification(1003);
        assertEquals("【转账】您有一笔转账已到账", title(alert));
        assertEquals("common", alert.getChannelId());
        // The saved intent is the one the notification's PendingIntent wraps, so a tap would open
        // MainActivity.
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The next alert waits at least 40 minutes (or is the day's first or last), and the text moves on.
        long next = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
        assertWithinTheDay(next);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next);
        // A time of exactly 08:00 or 21:00 counts as the day's edge and is exempt from the gap
        // rule.
        boolean dayEdge = (at.get(Calendar.HOUR_OF_DAY) == 8 || at.get(Calendar.HOUR_OF_DAY) == 21) && at.get(Calendar.MINUTE) == 0;
        // The 5-second slack covers the time between scheduling and this clock read. For example,
        // an alarm set 40 minutes ahead that is checked 200 ms later is 39 min 59.8 s away and
        // still passes.
        assertTrue(dayEdge || next - System.currentTimeMillis() >= 40 * 60_000L - 5_000L);
        // A second start posts under the same id 1003, replacing the first notification, whose
        // text must have moved on.
        Robolectric.buildService(AlarmReceiverService.class).create().startCommand(0, 2);
        assertEquals("你的好友给你发了个红包", title(notification(1003)));
    }

    /**
     * Checks both the time of day and that the time is not in the past.
     */
    private static void assertWithinTheDay(long at) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        // For example, 21:00 gives 1260 minutes and passes, while 21:01 gives 1261 and fails. The
        // range runs from 480 to 1260 inclusive.
        int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        assertTrue(minutes >= 8 * 60 && minutes <= 21 * 60);
        // The 5-second allowance lets an alarm computed just before this check still pass.
        assertTrue(at >= System.currentTimeMillis() - 5_000L);
    }

    @Test
    public void installAndNetworkSwitchReachTheirTriggersWithinTheInterval() {
        Application app = RuntimeEnvironment.getApplication();
        App.mainScreen();
        run(1000);
        // The daemon's callback started the detect service.
        Intent started;
        // Skips other started services until the detect service's intent appears. If the queue
        // runs out first, getNextStartedService gives null and the loop throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!DetectService.class.getName().equals(started.getComponent().getClassName()));
        // Creating the service from the captured intent runs its onCreate, which must happen
        // before the network changes below so it can hear them.
        Robolectric.buildService(DetectService.class, started).create();

        // A switch to Wi-Fi: the trigger's window, once.
        testutil.Device.wifi("Home");
        run(100);
        // The window must be the first activity started after the Wi-Fi switch, and its action
        // names the trigger.
        ActivityController<DetectWindow> window = Screens.next(DetectWindow.class);
        assertNotNull(window);
        assertEquals("ACTION_CONNECTED_WIFI", window.get().getIntent().getAction());
        assertTrue(Screens.texts(window.get()).contains("已连接WiFi，一键加速网络"));

        // Mobile data within the half hour: no second window, the trigger's full-screen ad instead.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // This switch comes soon after the Wi-Fi trigger, so the test expects the cellular
        // trigger's full-screen ad rather than a second window.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        run(1000);
        // The ad activity is told which placement to play through the FULL_SCREEN_CODE extra.
        Intent connectedAd = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenVideoLoader.class.getName(), connectedAd.getComponent().getClassName());
        assertEquals("action_connected_cellular_full", connectedAd.getStringExtra("FULL_SCREEN_CODE"));

        // An app installed: the install trigger has no window, so its full-screen ad plays.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        // Waits for the package broadcast to reach the detect service and for the ad launch that
        // follows.
        run(1000);
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenVideoLoader.class.getName(), ad.getComponent().getClassName());
        assertEquals("action_install_full", ad.getStringExtra("FULL_SCREEN_CODE"));
    }

    @Test
    public void keepAliveNotificationRelaunchesAndUnlockLeadsToTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        App.mainScreen();
        run(1000);
        Intent keepLive;
        // Same search as in the trigger test, this time for the keep-alive foreground service
        // among the started services.
        do {
            keepLive = shadowOf(app).getNextStartedService();
        } while (!keepLive.getComponent().getClassName().endsWith("KeepLiveForegroundService"));
        android.app.Service service = Robolectric.buildService(com.fanjun.keeplive.KeepLiveForegroundService.class, keepLive)
                .create().startCommand(0, 1).get();
        // The last foreground notification is the one the service passed to startForeground. Its
        // title and text come from the app's string resources.
        Notification kept = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.keeplive_notify_title), title(kept));
        assertEquals(app.getString(R.string.keeplive_notify_content), String.valueOf(kept.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The tap intent is delivered back to the same service class as a second start command,
        // and the service answers by launching MainActivity.
        Intent tap = shadowOf(kept.contentIntent).getSavedIntent();
        Robolectric.buildService(com.fanjun.keeplive.KeepLiveForegroundService.class, tap).create().startCommand(0, 2);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // The screen is unlocked: the invitation, then the app opens on its splash.
        Robolectric.buildService(DetectService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        run(100);
        ActivityController<UnlockNotifyActivity> unlock = Screens.next(UnlockNotifyActivity.class);
        assertNotNull(unlock);
        java.util.ArrayList<View> open = new java.util.ArrayList<>();
        // findViewsWithText collects every view whose text contains the phrase. get(0) throws if
        // the button is missing.
        unlock.get().getWindow().getDecorView().findViewsWithText(open, "立即领取", View.FIND_VIEWS_WITH_TEXT);
        open.get(0).performClick();
        // The click records the unlock source in a static field, and that source is later passed
        // to the splash screen.
        assertEquals(UnlockNotifyActivity.SOURCE_UNLOCK, UnlockNotifyActivity.unlockSource);
        ActivityController<MainActivity> back = Screens.next(MainActivity.class);
        assertNotNull(back);
        // The splash screen started after MainActivity must carry the same source in its "code"
        // extra.
        assertEquals(UnlockNotifyActivity.SOURCE_UNLOCK, Screens.next(QfqSplashActivity.class).get().getIntent().getStringExtra("code"));
    }
}
