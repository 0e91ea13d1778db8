/*
 * Runs the cleaner's junk scan, its clean, its RAM boost and its one-flow-at-a-time guard on a
 * Robolectric device. Apps are installed through the shadow package manager and junk files are
 * written under external storage. After that, each screen is built by hand from the intent the
 * previous screen started. The junk screen's scan is done once its tips text shows "建议清理", and the
 * tests poll the looper until then. Three static flags on the cleaner screens record which flow is
 * open. They are reset before each test, because a leftover flag makes the next screen refuse to
 * open.
 */
package vip.qufenqian.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import testutil.Device;
import vip.qufenqian.netflowlibrary.R;
import testutil.Screens;
import testutil.Wait;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.CleanRomActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;

/** The phone cleaner: junk scan from the path database and the apps' caches, clean, RAM boost, one flow at a time. */
@RunWith(RobolectricTestRunner.class)
public class CleanerTest {

    /** Each test starts as a fresh process: no cleaner flow open. */
    @Before
    public void noFlowOpen() {
        // Statics keep their values between tests in the same class loader, so a flow left open by
        // an earlier test would make this test's screens finish at once.
        JunkActivity.flowState = 0;
        ScanRamActivity.sActive = 0;
        SuccessActivity.sVisibleFlag = 0;
    }

    /**
     * Registers a bare package whose ApplicationInfo has the same name, which is all the scan
     * needs for the app to count as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Writes a file of the given number of zero bytes, making any missing parent folders. The File
     * is returned so a test can later check whether the clean deleted it.
     */
    private static File junk(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static ActivityController<JunkActivity> scan() {
        // setup() runs the full create-to-resume lifecycle, which starts the scan; scanned then
        // waits for it to finish.
        return scanned(Robolectric.buildActivity(JunkActivity.class).setup());
    }

    private static ActivityController<JunkActivity> scanned(ActivityController<JunkActivity> junk) {
        TextView tips = junk.get().findViewById(R.id.tv_ram_tips);
        Wait.until(() -> {
            // Each pass runs 50 ms of looper work, so the scan's posted updates reach the tips
            // view between checks.
            run(50);
            return "建议清理".equals(tips.getText().toString());
        });
        return junk;
    }

    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void junkScanListsEachAppsJunkAndTheCleanDeletesTheChosenOnes() throws IOException {
        // Only installed packages get a row, so both apps must be installed before the scan
        // starts.
        install("com.tencent.mm");
        install("com.sina.weibo");
        // The path database's place for WeChat's logs, and each app's own cache folder.
        File[] files = {junk("tencent/MicroMsg/xlog/1.xlog", 2048), junk("tencent/MicroMsg/CheckResUpdate/2.dat", 1024),
                junk("Android/data/com.tencent.mm/cache/a.tmp", 4096), junk("sina/weibo/.log/3.log", 1024),
                junk("Android/data/com.sina.weibo/cache/b.tmp", 1024)};
        ActivityController<JunkActivity> junk = scan();
        ListView list = junk.get().findViewById(R.id.lv_app_list);
        // One row per app, not per file: the five files fold into two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", text(junk, R.id.tv_boost_count));
        // The shown size is in KB: 2048 + 1024 + 4096 = 7168 bytes (7 KB) for WeChat plus 1024 +
        // 1024 bytes (2 KB) for the second app gives 9216 bytes, shown as "9.0".
        assertEquals("9.0", text(junk, R.id.tv_rom_value));
        assertTrue(text(junk, R.id.tv_path).startsWith(Environment.getExternalStorageDirectory().getPath()));

        // Unticking WeChat leaves Weibo's 2 KB.
        Screens.layout(list);
        // The adapter's order is not fixed, so WeChat's row is found by package name; the layout
        // call just before gives the list real child views to index.
        int wechat = "com.tencent.mm".equals(((vip.qufenqian.cleaner.junk.JunkItem) list.getAdapter().getItem(0)).getPackageName()) ? 0 : 1;
        ((CheckBox) list.getChildAt(wechat).findViewById(R.id.cb_finish)).setChecked(false);
        assertEquals("1", text(junk, R.id.tv_boost_count));
        // The totals follow the ticks at once: 9.0 KB minus WeChat's 7 KB leaves 2.0 KB from one
        // app.
        assertEquals("2.0", text(junk, R.id.tv_rom_value));

        // The clean: only the ticked app's junk goes, then the success screen.
        junk.get().findViewById(R.id.btn_clear).performClick();
        // Robolectric only records the started intent, so the clean screen is built from that
        // intent by hand.
        Intent clean = shadowOf(junk.get()).getNextStartedActivity();
        ActivityController<CleanRomActivity> cleaner = Robolectric.buildActivity(CleanRomActivity.class, clean).setup();
        Wait.until(() -> {
            run(50);
            // The clean is over when the clean screen starts its next activity; peek leaves the
            // intent on the queue for the check below.
            return shadowOf(cleaner.get()).peekNextStartedActivity() != null;
        });
        for (int i = 0; i < files.length; i++) {
            // The first three files are WeChat's, whose row was unticked, so they must stay; the
            // last two must be gone. The path is the failure message.
            assertEquals(files[i].getPath(), i < 3, files[i].exists());
        }
        Intent success = shadowOf(cleaner.get()).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success text carries the cleaned size, the 2.0 KB of the ticked app alone.
        assertEquals("已清理 2.0 KB", success.getStringExtra("STATUS_TEXT"));
    }

    @Test
    public void scanWithNoJunkEndsEmpty() {
        ActivityController<JunkActivity> junk = scan();
        // With no apps installed and no files, the scan still has to finish (scanned waits for
        // that), and it finishes with an empty list.
        assertEquals(0, ((ListView) junk.get().findViewById(R.id.lv_app_list)).getAdapter().getCount());
    }

    @Test
    public void ramBoostCountsTheReleasableMemoryThenEndsOnItsSuccessScreen() {
        // Device.setUp supplies the memory figures that the boost counts against.
        Device.setUp();
        // An ad rule whose range is one divisor, 50: half of 4 GB in use lets a quarter go.
        vip.qufenqian.crayfish.util.SpUtil.putString(RuntimeEnvironment.getApplication(), "LATEST_AD_RULE", "{\"ram\":{\"min\":50,\"max\":50}}");
        ActivityController<ScanRamActivity> boost = Robolectric.buildActivity(ScanRamActivity.class).setup();
        // The counter has reached the memory the ad rule lets go.
        long released = vip.qufenqian.cleaner.scan.ScanManager.getInstance().getReleasedBytes();
        // 1L << 30 is 1073741824 bytes, 1 GB: a quarter of the 4 GB. It is checked right after
        // setup, so the count is already done then.
        assertEquals(1L << 30, released);
        assertEquals("扫描完毕", text(boost, R.id.tv_status));
        // The value and its unit sit in two views, and joined with a space they must equal the
        // formatter's output for the same byte count.
        assertEquals(vip.qufenqian.crayfish.format.SizeFormatter.formatSizeWithUnit(released),
                text(boost, R.id.tv_value) + " " + text(boost, R.id.tv_value_unit));
        Wait.until(() -> shadowOf(boost.get()).peekNextStartedActivity() != null);
        // By the time the success screen is started, the shown value has counted down to 0.
        assertEquals("0", text(boost, R.id.tv_value));
        Intent done = shadowOf(boost.get()).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
        ActivityController<SuccessActivity> success = Robolectric.buildActivity(SuccessActivity.class, done).setup();
        assertEquals("加速完成", text(success, R.id.tv_status));
        // The success screen's background is a two-colour gradient, and the colours of its two
        // stops are checked in order.
        int[] gradient = ((GradientDrawable) success.get().findViewById(android.R.id.content).getBackground()).getColors();
        assertEquals(0xFF02BEFF, gradient[0]);
        assertEquals(0xFF018AFF, gradient[1]);
    }

    @Test
    public void secondFlowDoesNotOpenWhileOneRunsAndOpensAfterItEnds() {
        Device.setUp();
        // The first junk screen is left open and not waited on, so its flow is still running while
        // the others try to open.
        ActivityController<JunkActivity> first = Robolectric.buildActivity(JunkActivity.class).setup();
        // A refused second junk screen closes without touching the running flow.
        ActivityController<JunkActivity> refused = Robolectric.buildActivity(JunkActivity.class).setup();
        assertTrue(refused.get().isFinishing());
        // The refused screen is destroyed at once to show that its teardown does not clear the
        // running flow's flag.
        refused.pause().stop().destroy();
        ActivityController<ScanRamActivity> second = Robolectric.buildActivity(ScanRamActivity.class).setup();
        // A RAM boost is refused as well: the guard covers all cleaner flows, not only the junk
        // screen.
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        // The first flow ends only after its scan has finished and the screen is destroyed; that
        // is what frees the slot.
        scanned(first).pause().stop().destroy();
        ActivityController<JunkActivity> again = Robolectric.buildActivity(JunkActivity.class).setup();
        // A new junk screen now stays open and builds its list, so the guard was released.
        assertFalse(again.get().isFinishing());
        assertNotNull(again.get().findViewById(R.id.lv_app_list));
    }
}
