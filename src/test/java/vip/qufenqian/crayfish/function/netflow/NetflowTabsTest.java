/*
 * Checks the first two pages of the main screen's QfqPager against faked phone state. Device.wifi
 * sets the network; install puts packages and their received-byte counts into the package manager
 * and UidTrafficShadow; the shadow UsageStatsManager and AppOpsManager supply usage events and the
 * usage-access mode. Each test builds the main screen, waits with Wait.run or Wait.until for the
 * tabs to load, and reads labels through text. UidTrafficShadow is applied to the whole class by
 * @Config, so its static RX map feeds every test here.
 */
package vip.qufenqian.crayfish.function.netflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;
import static testutil.Screens.layout;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testutil.App;
import testutil.Device;
import testutil.Screens;
import testutil.ServerTest;
import testutil.UidTrafficShadow;
import testutil.Wait;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.netflowlibrary.R;

/** The traffic tabs of the main screen, fed by the phone's network, usage and package services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UidTrafficShadow.class)
public class NetflowTabsTest extends ServerTest {
    /**
     * Finds a TextView under root by id and returns its text; a missing id gives a
     * NullPointerException and a non-TextView a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void accelerateTabFollowsTheNetworkAndStartsTheScan() {
        Application app = RuntimeEnvironment.getApplication();
        Device.wifi("Home");
        // The main screen comes back from under the splash.
        MainActivity main = App.mainScreen().pause().resume().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        // Page 0 is the accelerate tab; its fragment's root view is what text searches.
        View tab = pager.getPage(0).getFragment().getView();
        run(500);
        // The first guide is shown once, over the tab.
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Home", text(tab, R.id.networkNameTv));
        assertEquals("WiFi已连接", text(tab, R.id.networkStatusTv));
        // Never used within the hour: the button asks to be clicked.
        assertEquals("网络延迟点击优化", text(tab, R.id.accelerateTv));

        // The network drops: the connectivity monitor tells the tab, which cannot accelerate.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(100);
        assertEquals("无网络连接", text(tab, R.id.networkStatusTv));
        assertEquals("无法加速", text(tab, R.id.accelerateTv));
        tab.findViewById(R.id.accelerateTv).performClick();
        // Screens.next gives null when no activity of that class was started, so with no network
        // the click must start nothing.
        assertNull(Screens.next(ScanRamActivity.class));

        // Back on Wi-Fi, a click starts the RAM scan.
        Device.wifi("Home");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(100);
        assertEquals("网络延迟点击优化", text(tab, R.id.accelerateTv));
        tab.findViewById(R.id.accelerateTv).performClick();
        assertNotNull(Screens.next(ScanRamActivity.class));
        assertEquals("一键加速", text(tab, R.id.accelerateTv));
    }

    /**
     * Gives the package its own uid and maps that uid to rxBytes in UidTrafficShadow.RX, so
     * traffic is looked up per uid; the label equals the package name so rows can be matched by
     * it.
     */
    private static void install(String pkg, int uid, long rxBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        UidTrafficShadow.RX.put(uid, rxBytes);
    }

    @Test
    public void rankingAsksForUsageAccessThenListsAppsAndTheirSessions() {
        Application app = RuntimeEnvironment.getApplication();
        Device.wifi("Home");
        // 5_000_000 against 700_000 received bytes: the video app ranks first, which the row
        // checks below rely on.
        install("com.example.video", 10100, 5_000_000);
        install("com.example.chat", 10101, 700_000);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Relative to now: video runs from −300 s to −180 s, a 120 s session shown as 2分0秒; chat
        // runs −179 s to −176 s, 3 s and under the 5 s floor, so its detail stays empty; video
        // resumes at −100 s with no pause yet.
        shadowOf(usage).addEvent("com.example.video", now - 300_000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.example.video", now - 180_000, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usage).addEvent("com.example.chat", now - 179_000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.example.chat", now - 176_000, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usage).addEvent("com.example.video", now - 100_000, UsageEvents.Event.ACTIVITY_RESUMED);

        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED for this uid and package makes usage access look denied when the tab first
        // loads.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        pager.setCurPage(1);
        run(300);
        // Without usage access the tab sends the user to grant it; coming back reloads the lists.
        Intent settings;
        // Started-for-result intents are skipped until the usage-access one; the result must be
        // delivered against that same intent.
        do {
            settings = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(settings.getAction()));
        // Access is allowed before the result arrives, so the reload that the result triggers can
        // read usage stats.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(settings, android.app.Activity.RESULT_OK, null);

        ViewPager periods = pager.getPage(1).getFragment().getView().findViewById(R.id.viewPager);
        // Four period pages exist; only the first page's list is inspected.
        assertEquals(4, periods.getAdapter().getCount());
        RecyclerView list = periods.getChildAt(0).findViewById(R.id.recyclerView);
        // Polled, moving the clock 100 ms each round, until the adapter holds both installed apps.
        Wait.until(() -> {
            run(100);
            return list.getAdapter().getItemCount() == 2;
        });
        // A RecyclerView creates its row views during layout, so rows are read only after it.
        layout(list);
        assertEquals("com.example.video", text(list.getChildAt(0), R.id.infoTv));

        // A row opens the app's detail: only sessions over 5 s that another app ended count.
        list.getChildAt(0).performClick();
        NetflowAppUsageDetailActivity detail = Screens.next(NetflowAppUsageDetailActivity.class).get();
        Wait.until(() -> {
            run(100);
            layout(detail.getWindow().getDecorView());
            return Screens.texts(detail).contains("2分0秒");
        });
        // Row 1 is the chat app, since the video app ranks first by bytes.
        list.getChildAt(1).performClick();
        NetflowAppUsageDetailActivity chat = Screens.next(NetflowAppUsageDetailActivity.class).get();
        Wait.until(() -> {
            run(100);
            layout(chat.getWindow().getDecorView());
            return Screens.texts(chat).contains("暂无记录");
        });
    }
}
