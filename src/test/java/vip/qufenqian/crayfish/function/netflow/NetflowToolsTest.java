/*
 * Exercises the traffic tools from their entry points. AcceleratorLauncher and ActivityLauncher
 * are called with a bare Activity from home, and Screens.next takes the activity they start. Timed
 * screens are moved on with Wait.run in fixed amounts, and package state is faked through the
 * shadow PackageManager backed by real temporary APK files. The widget test collects NamedToggle
 * events by registering the test object itself on the default EventBus. The desktop guide test
 * builds its guide directly and checks only which component each entry starts.
 */
package vip.qufenqian.crayfish.function.netflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;
import static testutil.Screens.layout;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import testutil.Device;
import testutil.Screens;
import testutil.ServerTest;
import testutil.Wait;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.browser.MyQFQWebViewActivity;
import vip.qufenqian.crayfish.launcher.AcceleratorLauncher;
import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.crayfish.webbridge.NamedToggle;
import vip.qufenqian.crayfish.util.ActivityLauncher;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import vip.qufenqian.netflowlibrary.R;

/** The traffic tools: software manager, signal booster, Wi-Fi scan, home-screen widget and desktop guide. */
@RunWith(RobolectricTestRunner.class)
public class NetflowToolsTest extends ServerTest {
    /**
     * Collects the text of every TextView under view, depth first with parents before children, so
     * a check can find a message without knowing its view id.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Runs Device.setUp, then builds and fully sets up a bare Activity to serve as the launching
     * context.
     */
    private static Activity home() {
        Device.setUp();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes bytes zero bytes to a temp file so sourceDir points at a real file of that length;
     * flags decides whether the package counts as a system app.
     */
    private static void install(String pkg, int flags, int bytes) throws IOException {
        File apk = File.createTempFile(pkg, ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[bytes]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void softwareManagerListsUserAppsAndUninstallsTheCheckedOnes() throws IOException {
        // Two user apps and one FLAG_SYSTEM package: the list must settle at exactly two rows, so
        // system apps stay out.
        install("com.example.game", 0, 2048);
        install("com.example.reader", 0, 1024);
        install("com.android.system", ApplicationInfo.FLAG_SYSTEM, 10);
        AcceleratorLauncher.openSoftwareManage(home());
        NetflowSoftwareManagerActivity manager = Screens.next(NetflowSoftwareManagerActivity.class).get();
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        Wait.until(() -> {
            run(100);
            return list.getAdapter().getItemCount() == 2;
        });
        layout(list);
        List<String> names = new ArrayList<>();
        // Row order is not assumed; each row is clicked once, ticking both, and names keeps the
        // on-screen order.
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.infoTv)).getText().toString());
            list.getChildAt(i).performClick();
        }
        assertTrue(names.containsAll(List.of("com.example.game", "com.example.reader")));
        TextView uninstall = manager.findViewById(R.id.uninstallTv);
        assertEquals("卸载 (2款)", uninstall.getText().toString());
        // Clicking row 1 again unticks it, leaving names.get(0) the only ticked app, which is why
        // the delete intent must name it.
        list.getChildAt(1).performClick();
        assertEquals("卸载 (1款)", uninstall.getText().toString());

        // The system's prompt is cancelled: the app stays listed and ticked.
        uninstall.performClick();
        // Uninstalling goes through startActivityForResult with ACTION_DELETE and a package: uri.
        Intent delete = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + names.get(0), delete.getDataString());
        // RESULT_CANCELED with the package still installed leaves both the count and the list
        // unchanged.
        shadowOf(manager).receiveResult(delete, Activity.RESULT_CANCELED, null);
        assertEquals("卸载 (1款)", uninstall.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // Confirmed (a tap a second later), the app is gone and leaves the list.
        run(1000);
        uninstall.performClick();
        delete = shadowOf(manager).getNextStartedActivityForResult().intent;
        // The package is removed from the shadow before RESULT_OK arrives, so whatever rechecks
        // installation on the result finds it gone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(names.get(0));
        shadowOf(manager).receiveResult(delete, Activity.RESULT_OK, null);
        // With nothing ticked, the button loses its count suffix entirely.
        assertEquals("卸载", uninstall.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void signalBoosterScoresThenGoesStraightToTheResultForFiveMinutes() {
        Device.wifi("Home");
        AcceleratorLauncher.launchEnhancedSignal(home());
        NetflowFakeEnhancedSignalActivity booster = Screens.next(NetflowFakeEnhancedSignalActivity.class).get();
        assertEquals("信号增强中", ((TextView) booster.findViewById(R.id.statusTv)).getText().toString());
        // 20 s of clock lets the boosting screen hand over to the success screen.
        run(20_000);
        NetflowFakeEnhancedSignalSuccessActivity result = Screens.next(NetflowFakeEnhancedSignalSuccessActivity.class).get();
        String tip = ((TextView) result.findViewById(R.id.tipTv)).getText().toString();
        // Every non-digit is stripped from the tip, so a tip holding 97 parses to 97; the score
        // must lie in 95..99, and the tip is the failure message.
        int score = Integer.parseInt(tip.replaceAll("\\D", ""));
        assertTrue(tip, score >= 95 && score <= 99);
        // The result dialog, then the reward video; once it is watched the booster rests.
        run(10_000);
        assertNotNull(ShadowDialog.getLatestDialog());

        // A second launch within five minutes still starts the boosting activity, but the success
        // screen follows at once with the same tip, so the earlier score is reused and not drawn
        // again.
        AcceleratorLauncher.launchEnhancedSignal(home());
        Screens.next(NetflowFakeEnhancedSignalActivity.class);
        NetflowFakeEnhancedSignalSuccessActivity again = Screens.next(NetflowFakeEnhancedSignalSuccessActivity.class).get();
        assertEquals(tip, ((TextView) again.findViewById(R.id.tipTv)).getText().toString());
    }

    @Test
    public void wifiScanLeadsToTheAcceleratorOrTheFullFreeWifiList() {
        Device.wifi("Home");
        ActivityLauncher.startActivity(home(), NetflowScanWifiActivity.class);
        Screens.next(NetflowScanWifiActivity.class);
        // With Wi-Fi connected, 6 s of scanning ends in the RAM scan.
        run(6_000);
        assertNotNull(Screens.next(ScanRamActivity.class));

        // With the active network cleared, a second scan ends after 7 s in the made-up free Wi-Fi
        // list instead.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ActivityLauncher.startActivity(home(), NetflowScanWifiActivity.class);
        Screens.next(NetflowScanWifiActivity.class);
        run(7_000);
        NetFlowFakeWifiActivity fake = Screens.next(NetFlowFakeWifiActivity.class).get();
        RecyclerView wifis = fake.findViewById(R.id.fakeWifiRecyclerView);
        layout(wifis);
        // Off Wi-Fi, no made-up row says it is connected.
        for (int i = 0; i < wifis.getChildCount(); i++) {
            assertFalse(wifis.getChildAt(i).findViewById(R.id.statusTv).isShown());
        }
        wifis.getChildAt(0).performClick();
        // The latest dialog must be a ConnectWifiDialog; any other dialog would fail the cast.
        ConnectWifiDialog dialog = (ConnectWifiDialog) ShadowDialog.getLatestDialog();
        TextView connect = (TextView) dialog.getConfirmButton();
        assertEquals("连接", connect.getText().toString());
        connect.performClick();
        // 8 s after the tap, the same button is relabelled, so connect still points at the right
        // view.
        run(8_000);
        // Every free Wi-Fi is full; the dialog offers to optimise the network instead.
        assertEquals("优化网络", connect.getText().toString());
        assertTrue(textsOf(dialog.getWindow().getDecorView()).contains("附近免费WiFi连接数已满"));
        // A further second passes before the second tap on that button, which now starts the RAM
        // scan.
        run(1_000);
        connect.performClick();
        assertNotNull(Screens.next(ScanRamActivity.class));
    }

    /**
     * Filled by onToggle; as an instance field it starts empty in each test, since JUnit makes a
     * new test object per test.
     */
    private final List<NamedToggle> toggles = new ArrayList<>();

    /**
     * No thread mode is given, so EventBus delivers on the posting thread and a toggle is recorded
     * before the posting call returns.
     */
    @Subscribe
    public void onToggle(NamedToggle toggle) {
        toggles.add(toggle);
    }

    @Test
    public void widgetKeepsItsFlagsAndAsksTheLauncherToPinIt() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // With pin requests supported, requestPinWidget stores is_added_widget_from_home as true
        // in SpUtil.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        NetflowAppUsedWidget.requestPinWidget(app);
        assertTrue(SpUtil.getBoolean(app, "is_added_widget_from_home", false));

        // createWidget binds a real instance, so isWidgetAdded reports true; onDisabled on a new
        // widget object must then clear that and post a NamedToggle.
        shadowOf(widgets).createWidget(NetflowAppUsedWidget.class, R.layout.netflow_view_appwidget_app_used);
        assertTrue(NetflowAppUsedWidget.isWidgetAdded(app));
        new NetflowAppUsedWidget().onDisabled(app);
        assertFalse(NetflowAppUsedWidget.isWidgetAdded(app));
        // Only the last toggle is checked, since other toggles may have been posted earlier in the
        // test.
        assertEquals("hasAddedAppwidget", toggles.get(toggles.size() - 1).name);
        assertFalse(toggles.get(toggles.size() - 1).enabled);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void desktopGuideEntriesOpenTheirPagesAndClose() {
        Device.setUp();
        // Each row pairs a clickable view id with the activity class its click must start.
        Object[][] entries = {
                {R.id.phoneAccelerationPnl, ScanRamActivity.class},
                {R.id.garbageCleanPnl, JunkActivity.class},
                {R.id.speedMeasurementPnl, MyQFQWebViewActivity.class},
                {R.id.contentPnl, MainActivity.class}};
        for (Object[] entry : entries) {
            // A fresh guide per entry, since each click finishes the guide it was made on.
            NetflowShowDesktopGuideActivity guide = Robolectric.buildActivity(NetflowShowDesktopGuideActivity.class).setup().get();
            guide.findViewById((Integer) entry[0]).performClick();
            Intent next = shadowOf(guide).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertTrue(guide.isFinishing());
        }
    }
}
