/*
 * Drives the main screen's web tabs under Robolectric and checks what the pages and their DRQFQ
 * JavaScript bridge do to the shadowed system services. Each test posts a TabSelectEvent on the
 * default EventBus and takes the activity that Screens.next reports as started. It then pulls the
 * WebAppBridge registered under "DRQFQ" from the shadow WebView, so bridge methods are called the
 * way the page's script would call them. Permission prompts are answered in two steps: grant
 * through the shadow application, then call onRequestPermissionsResult, so the code sees both the
 * granted state and the callback. Wait.run sits between each action and the assertions that depend
 * on it.
 */
package vip.qufenqian.crayfish.function.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.webkit.WebView;

import com.evtaza.sdk.tool.activity.QfqNormalActivity;
import com.evtaza.sdk.tool.activity.QfqWebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import vip.qfq.component.util.QfqWebUtil;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.function.permission.AppUsagePermissionGuideActivity;
import vip.qufenqian.crayfish.util.CalendarHelper;
import vip.qufenqian.crayfish.webbridge.TabSelectEvent;
import vip.qufenqian.crayfish.webbridge.WebAppBridge;

/** Pages opened in the app's own browser or the SDK's, the walk page and the DRQFQ calls on them. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest extends ServerTest {
    /** The phone's calendar: one calendar, and the rows the app writes. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Static, so the test reads the same rows that the provider instance Robolectric created
         * received; nothing here clears it, so its contents carry over between tests loaded by the
         * same class loader.
         */
        static final List<ContentValues> events = new ArrayList<>();

        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection and selection: every query yields one row with _ID 7, which
         * is why the written event's CALENDAR_ID is expected to be 7.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            cursor.addRow(new Object[]{7L});
            return cursor;
        }

        /**
         * Only inserts whose path starts with /events are recorded, but every insert returns the
         * uri with the current list size appended, so the first event comes back as id 1 and a
         * non-event insert gets the existing count.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().startsWith("/events")) {
                events.add(values);
            }
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update report zero rows touched; the tests never check either.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void walkPageCountsStepsAndWritesTheCalendarAfterTheGrant() {
        MainActivity main = App.mainScreen().get();
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the calendar authority before any bridge call, so CalendarContract uris
        // resolve to this fake.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The step counter is added to the shadow SensorManager; hasListener below checks
        // registration against this exact Sensor instance.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_walk));
        ActivityController<MyQFQWebViewActivity> controller = Screens.next(MyQFQWebViewActivity.class);
        MyQFQWebViewActivity walk = controller.get();
        assertEquals("https://nbweb3.service.example/home/bbyq", walk.getIntent().getStringExtra("ext_webView_from_url"));
        WebView webView = walk.getWebView();
        // Fetched by its JavaScript name; a null would mean the page was set up without the
        // interface.
        WebAppBridge bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("DRQFQ");
        assertNotNull(bridge);

        // Step counting waits for the activity-recognition grant.
        assertFalse(shadowOf(sensors).hasListener(vip.qufenqian.crayfish.promo.StepSensor.getInstance(), counter));
        // The grant is put on the shadow before the callback, so any permission check made inside
        // onRequestPermissionsResult already sees it; 123 is only the request code passed along.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        walk.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(sensors).hasListener(vip.qufenqian.crayfish.promo.StepSensor.getInstance(), counter));
        // Two cumulative counter readings, 500 then 540; the value pushed to the page is 40, their
        // difference, so the first reading acts as the baseline and not as a count.
        for (float total : new float[]{500, 540}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{total}).setTimestamp(1).build());
        }
        run(100);
        // The count reaches the page as a javascript: URL load, so the last loaded URL carries it
        // both as a quoted string and as a number.
        assertEquals("javascript:setSetpCount(\"40\",40)", shadowOf(webView).getLastLoadedUrl());

        // A calendar event asks for the permission first and is written once it is granted.
        bridge.addCalendarSchedule("领步数奖励", 1_800_000_000_000L, 1_800_000_600_000L);
        run(100);
        assertTrue(CalendarProvider.events.isEmpty());
        // The pending event is tied to CalendarHelper.REQUEST_CALENDAR; the callback below must
        // carry that same code for the write to happen.
        assertEquals(CalendarHelper.REQUEST_CALENDAR, shadowOf(walk).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        walk.onRequestPermissionsResult(CalendarHelper.REQUEST_CALENDAR,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Exactly one row after the grant: the pending event is written once, not once per granted
        // permission.
        assertEquals(1, CalendarProvider.events.size());
        assertEquals("领步数奖励", CalendarProvider.events.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(1_800_000_000_000L, (long) CalendarProvider.events.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(7L, (long) CalendarProvider.events.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));

        // Pages without their own activity open in the SDK's; a relative path gets the reward host.
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_idiom));
        ActivityController<QfqWebViewActivity> idiom = Screens.next(QfqWebViewActivity.class);
        assertEquals("https://nbweb3.service.example/game/idiom", idiom.get().getIntent().getStringExtra("ext_webView_from_url"));
        // Turned (recreated), the page loads its own address again.
        String loaded = shadowOf(idiom.get().getWebView()).getLastLoadedUrl();
        idiom.recreate();
        assertEquals(loaded, shadowOf(idiom.get().getWebView()).getLastLoadedUrl());
        // Started from the main screen, this page opens in QfqNormalActivity, not in either web
        // activity above.
        QfqWebUtil.toAboutUs(main);
        assertEquals("https://nbweb.service.example/page/help/about",
                Screens.next(QfqNormalActivity.class).get().getIntent().getStringExtra("ext_webView_from_url"));
    }

    @Test
    public void bridgeChecksPermissionsShakesAndShares() {
        App.mainScreen();
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_draw_packet));
        MyQFQWebViewActivity page = Screens.next(MyQFQWebViewActivity.class).get();
        WebAppBridge bridge = (WebAppBridge) shadowOf(page.getWebView()).getJavascriptInterface("DRQFQ");

        // Without the overlay permission the page is told so, and asking opens the settings.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(bridge.hasPermission("CANDRAWOVERLAYS"));
        bridge.openPermission("canDrawOverlays");
        // openPermission shows a confirmation dialog first; only clicking its confirm button
        // launches the overlay settings.
        ShadowDialog.getLatestDialog().findViewById(vip.qufenqian.redpacket.R.id.dialog_confirm).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(bridge.hasPermission("canDrawOverlays"));
        assertFalse(bridge.hasPermission("unknown"));
        // A phone that takes live wallpapers has not set the app's yet.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true);
        assertFalse(bridge.hasPermission("hasAddedWallpaper"));

        // Usage access: the system's page for this app, with the guide over it; a tap closes the guide.
        bridge.openPermission("packageUsageInfo");
        AppUsagePermissionGuideActivity guide = Screens.next(AppUsagePermissionGuideActivity.class).get();
        Intent usage;
        // openPermission starts more than one activity; the loop skips started intents until the
        // usage-access one and fails with a NullPointerException if none has that action.
        do {
            usage = shadowOf(app).getNextStartedActivity();
        } while (!Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(usage.getAction()));
        // The data uri names this package, so the settings page opens on this app.
        assertEquals("package:vip.qufenqian.wifionekey", usage.getDataString());
        guide.findViewById(vip.qufenqian.netflowlibrary.R.id.contentPnl).performClick();
        assertTrue(guide.isFinishing());

        // Only 1 shakes the phone, always for a second.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Any value but 1 is ignored: 500 leaves the vibrator idle, while 1 vibrates for 1000 ms
        // regardless of the argument's size.
        bridge.shakeCallback(500);
        assertFalse(shadowOf(vibrator).isVibrating());
        bridge.shakeCallback(1);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        // A WeChat share goes through the package's ShareWXUtil: the link is what gets copied.
        bridge.shareV2("wechat", "拜年", "一起领红包", "https://img.example/thumb.png",
                "https://share.example/r/abc", "", "abc");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .contains("点击【https://share.example/r/abc】"));
    }
}
