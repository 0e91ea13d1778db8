/*
 * Robolectric tests of utilities that read the phone's system services: per-app traffic ranking,
 * network listeners, speed samples, the step sensor, and the async runner. UidTrafficShadow is
 * installed for the whole class so that each uid's received bytes come from its RX map, which
 * install() fills. The test instance itself subscribes to EventBus in the step test and collects
 * the posted step codes in the steps list.
 */
package vip.qufenqian.crayfish.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import testutil.UidTrafficShadow;
import testutil.Wait;
import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.network.traffic.ConnectivityMonitor;
import vip.qufenqian.crayfish.promo.NetSpeedMonitor;
import vip.qufenqian.crayfish.promo.OverlayPermissionUtil;
import vip.qufenqian.crayfish.promo.StepSensor;
import vip.qufenqian.crayfish.webbridge.CodeMessageHolder;

/** Usage data, network state, steps and background tasks from the phone's system services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UidTrafficShadow.class)
public class CrayfishFoundationTest {
    /**
     * Filled only while this instance is registered with EventBus, which happens in the step
     * sensor test.
     */
    private final List<Integer> steps = new ArrayList<>();

    /**
     * With EventBus's default thread mode, this runs on the posting thread, so codes arrive in the
     * order they are posted.
     */
    @Subscribe
    public void onSteps(CodeMessageHolder holder) {
        steps.add(holder.code);
    }

    /**
     * Installs a package whose label is its own name and gives its uid a received-bytes total in
     * the shadow's map. Traffic queries for that uid then return rxBytes.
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
    public void usageRankingListsAppsByTheirTrafficOnTheCurrentNetwork() throws Exception {
        // Connecting to Wi-Fi first makes the counted traffic land in the wifi field, with mobile
        // left at 0.
        testutil.Device.wifi("Home");
        install("com.example.video", 10100, 5_000_000);
        install("com.example.chat", 10101, 700_000);
        // An app with 0 bytes must be left out of the ranking entirely.
        install("com.example.idle", 10102, 0);
        // The ranking is in descending order of traffic: 5,000,000 bytes before 700,000. Each
        // entry carries the sort type it was queried with.
        List<AppUsageModel> today = OverlayPermissionUtil.queryAppUsage(RuntimeEnvironment.getApplication(), AppUsageSortConstant.MONTH);
        assertEquals("com.example.video", today.get(0).packageName);
        assertEquals("com.example.chat", today.get(1).packageName);
        assertEquals(5_000_000, today.get(0).wifi);
        assertEquals(0, today.get(0).mobile);
        assertEquals(AppUsageSortConstant.MONTH.sortValue(), today.get(0).sortType);
        assertTrue(today.stream().noneMatch(m -> "com.example.idle".equals(m.packageName)));

        // The JSON for the range from 0 to now keeps the same order and byte counts as the list
        // above.
        JSONArray json = new JSONArray(OverlayPermissionUtil.getUsageJson(
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), 0, System.currentTimeMillis()));
        assertEquals("com.example.video", json.getJSONObject(0).getString("packageName"));
        assertEquals(5_000_000, json.getJSONObject(0).getLong("wifi"));
    }

    @Test
    public void networkStateReachesListenersAndSpeedSamplesTheirs() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        ConnectivityMonitor.getInstance().register(app);
        ConnectivityMonitor.getInstance().addListener((type, ssid) -> heard.add(type + ":" + ssid));
        testutil.Device.wifi("Office");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper is idled before the
        // listener's record is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last record is checked because earlier network events may already have reached
        // the listener. The value is the type and SSID joined with a colon.
        assertEquals("4:Office", heard.get(heard.size() - 1));
        assertEquals("WIFI", NetworkUtil.getNetworkTypeName(app));

        List<Long> speeds = new ArrayList<>();
        // The listener removes itself after its first call, so only one speed is ever recorded.
        // Both samples differ by 500,000, so either one gives the same value.
        NetSpeedMonitor.getInstance().addListener(new vip.qufenqian.crayfish.callback.TrafficListener() {
            @Override
            public void onTraffic(long current, long last) {
                speeds.add(current - last);
                NetSpeedMonitor.getInstance().removeListener(this);
            }
        });
        NetSpeedMonitor.getInstance().recordSample(1_500_000, 1_000_000);
        NetSpeedMonitor.getInstance().recordSample(2_000_000, 1_500_000);
        assertEquals(List.of(500_000L), speeds);
    }

    @Test
    public void stepSensorFeedsTodaysSteps() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registering a step counter sensor with the shadow gives StepSensor a sensor to listen
        // to.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // Registering before start catches the first reading's code, and unregistering afterwards
        // keeps later events out of this list.
        EventBus.getDefault().register(this);
        StepSensor.getInstance().start(app);
        // Two cumulative readings, 12000 and 12040: the first becomes the day's base, and the
        // second is 40 steps above it.
        for (float total : new float[]{12000, 12040}) {
            SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{total}).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        EventBus.getDefault().unregister(this);
        // The day's first reading is its base: 0, then 40 steps.
        assertEquals(List.of(0, 40), steps);
        assertEquals(40, vip.qufenqian.crayfish.promo.StepCounter.getInstance().calculateCount(
                vip.qufenqian.crayfish.promo.StepCounter.getInstance().getToday(), 10));
    }

    @Test
    public void asyncRunnerRunsPreTaskTaskAndCallbackOnTheirThreads() {
        // Under Robolectric the test runs on the main thread, so comparing against this thread
        // tells main from background.
        Thread main = Thread.currentThread();
        List<String> order = new ArrayList<>();
        AsyncRunner.<String>runAsync(() -> order.add("pre:" + (Thread.currentThread() == main)),
                () -> {
                    order.add("task:" + (Thread.currentThread() == main));
                    return "done";
                },
                result -> order.add(result + ":" + (Thread.currentThread() == main)));
        // Polls until all three stages have recorded. The expected order shows the pre step and
        // callback on the main thread, and the task on another thread.
        Wait.until(() -> order.size() == 3);
        assertEquals(List.of("pre:true", "task:false", "done:true"), order);
    }
}
