package vip.qufenqian.crayfish.function.netflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.ReplacementServer;
import testutil.App;
import testutil.Device;
import testutil.Screens;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.netflowlibrary.R;

/** The traffic tabs of the main screen, fed by the phone's network, usage and package services. */
@RunWith(RobolectricTestRunner.class)
public class NetflowTabsTest {
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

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
        View tab = pager.getPage(0).getFragment().getView();
        run(500);
        // The first guide is shown once, over the tab.
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Home", text(tab, R.id.networkNameTv));
        assertEquals("WiFi已连接", text(tab, R.id.networkStatusTv));
        // Never used within the hour: the button asks to be clicked; a click starts the RAM scan.
        assertEquals("网络延迟点击优化", text(tab, R.id.accelerateTv));
        tab.findViewById(R.id.accelerateTv).performClick();
        assertNotNull(Screens.next(ScanRamActivity.class));
        assertEquals("一键加速", text(tab, R.id.accelerateTv));

        // The network drops: the connectivity monitor tells the tab, which cannot accelerate.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(100);
        assertEquals("无网络连接", text(tab, R.id.networkStatusTv));
        assertEquals("无法加速", text(tab, R.id.accelerateTv));
        tab.findViewById(R.id.accelerateTv).performClick();
        assertNull(Screens.next(ScanRamActivity.class));
    }
}
