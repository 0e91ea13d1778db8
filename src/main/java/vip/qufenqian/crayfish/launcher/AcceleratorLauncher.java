/*
 * Starts the tool screens from anywhere in the app. Native screens go through
 * ActivityLauncher.startActivity with their activity class, while the speed test is a web page
 * opened through WebLauncher. Most public methods are aliases that forward to one of six launch
 * methods. A change of target therefore belongs in that launch method, and it reaches every alias.
 */
package vip.qufenqian.crayfish.launcher;

import android.app.Activity;
import android.content.Context;

import api.ApiConfig;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.function.netflow.NetflowFakeEnhancedSignalActivity;
import vip.qufenqian.crayfish.function.netflow.NetflowSoftwareManagerActivity;
import vip.qufenqian.crayfish.util.ActivityLauncher;
import vip.qufenqian.crayfish.util.WebLauncher;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity;

/**
 * Opens the tool screens: phone acceleration (RAM boost), junk cleaner, speed test, software
 * manager, free internet and the signal booster. Each is reachable under the names its callers use.
 */
public class AcceleratorLauncher {
    /**
     * This is the only launcher that takes a plain Context, so openPhoneAcceleration works without
     * an Activity; the Activity aliases reach it too.
     */
    public static void launchAccelerator(Context context) {
        ActivityLauncher.startActivity(context, ScanRamActivity.class);
    }

    public static void launch(Activity activity) {
        launchAccelerator(activity);
    }

    public static void startAccelerator(Activity activity) {
        launchAccelerator(activity);
    }

    public static void launchRamScan(Activity activity) {
        launchAccelerator(activity);
    }

    public static void openPhoneAcceleration(Context context) {
        launchAccelerator(context);
    }

    /**
     * Junk cleaning, which launchJunkClean and openGarbageClean also reach.
     */
    public static void launchCleaner(Activity activity) {
        ActivityLauncher.startActivity(activity, JunkActivity.class);
    }

    public static void launchJunkClean(Activity activity) {
        launchCleaner(activity);
    }

    public static void openGarbageClean(Activity activity) {
        launchCleaner(activity);
    }

    public static void launchSpeedTest(Activity activity) {
        // The test runs as a web page. Its address is ApiConfig's base URL followed directly by
        // "speedtest", with no separator added here, and its status bar is green.
        WebLauncher.openWeb(activity, new MyWebConfig()
                .setTitle("网络测速")
                .setUrl(ApiConfig.getBaseUrl() + "speedtest")
                .setStatusBarColor("#01bb85")
                .setUsedSelfActivity());
    }

    public static void openSpeedMeasurement(Activity activity) {
        launchSpeedTest(activity);
    }

    /**
     * The software manager is also reached through openSoftwareManage.
     */
    public static void launchSoftwareManage(Activity activity) {
        ActivityLauncher.startActivity(activity, NetflowSoftwareManagerActivity.class);
    }

    public static void openSoftwareManage(Activity activity) {
        launchSoftwareManage(activity);
    }

    /**
     * Free internet opens FreeWifiActivity and is also reached through openFreeNetflow.
     */
    public static void launchFreeTraffic(Activity activity) {
        ActivityLauncher.startActivity(activity, FreeWifiActivity.class);
    }

    public static void openFreeNetflow(Activity activity) {
        launchFreeTraffic(activity);
    }

    /**
     * The signal booster is also reached through launchSignalBooster.
     */
    public static void launchEnhancedSignal(Activity activity) {
        ActivityLauncher.startActivity(activity, NetflowFakeEnhancedSignalActivity.class);
    }

    public static void launchSignalBooster(Activity activity) {
        launchEnhancedSignal(activity);
    }
}
