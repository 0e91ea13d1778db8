/*
 * Despite the class and method names, the permission checked is usage access (GET_USAGE_STATS),
 * not drawing over other apps. Both public queries go through the private query method. It gathers
 * Wi-Fi and mobile bytes per uid from NetworkStatsManager through TrafficStatsHelper, or falls
 * back to the since-boot TrafficStats counters. It then joins foreground time from
 * UsageStatsManager by package name and builds one AppUsageModel per installed app. queryAppUsage
 * keeps the apps that have traffic and tags them with the period. getUsageJson keeps the apps that
 * have traffic or time, and writes them out with PNG icons in Base64.
 */
package vip.qufenqian.crayfish.promo;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import vip.qufenqian.crayfish.constant.AppUsageSortConstant;
import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.NetworkUtil;
import vip.qufenqian.crayfish.util.network.TrafficStatsHelper;

/**
 * Usage access (the "usage" permission the traffic pages need) and what it gives: each app's
 * Wi-Fi and mobile traffic and time in front over a period, from the system's network and usage
 * statistics.
 */
public class OverlayPermissionUtil {

    /** Whether the app may read the usage statistics. */
    public static boolean hasOverlayPermission(Context context) {
        // A missing AppOpsManager is treated as not granted.
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (ops == null) {
            return false;
        }
        // checkOpNoThrow reports a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT and MODE_IGNORED both read as not granted.
        int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isGranted(Context context) {
        return hasOverlayPermission(context);
    }

    /** Opens the usage-access settings with the guide; the answer comes back under 20014. */
    public static void requestOverlayPermission(Activity activity) {
        // Passes withPackage as false, so the settings list opens without this app chosen and the
        // guide receives hasPkgName 0.
        AppSettingsNavigator.openUsageSettings(activity, false);
    }

    /** The installed apps with traffic in the period, most traffic first. */
    public static List<AppUsageModel> queryAppUsage(Context context, AppUsageSortConstant period) {
        // getTimeRange gives {start, end}. Yesterday ends at midnight; the other periods end now.
        long[] range = AppInfoUtils.getTimeRange(period);
        List<AppUsageModel> list = query(context, range[0], range[1], true);
        for (AppUsageModel model : list) {
            // The period is stamped on each model after the query, because query itself only knows
            // the two timestamps.
            model.sortType = period.sortValue();
        }
        return list;
    }

    /** The page's form of {@link #queryAppUsage}: a JSON array of the apps with their icons. */
    public static String getUsageJson(Activity activity, long start, long end) throws JSONException {
        JSONArray array = new JSONArray();
        // Passes withTrafficOnly as false, so an app with foreground time but no traffic is also
        // listed, unlike in queryAppUsage.
        for (AppUsageModel model : query(activity, start, end, false)) {
            array.put(new JSONObject()
                    .put("packageName", model.packageName)
                    .put("appTitle", model.appTitle)
                    .put("wifi", model.wifi)
                    .put("mobile", model.mobile)
                    .put("usageTime", model.usageTime)
                    .put("appIconBase64", toBase64(model.appIcon)));
        }
        return array.toString();
    }

    /**
     * Builds one model per installed app that has data between start and end. Traffic lookups use
     * the key "u" plus the uid, so apps sharing a uid each get that uid's full total.
     */
    private static List<AppUsageModel> query(Context context, long start, long end, boolean withTrafficOnly) {
        List<AppUsageModel> list = new ArrayList<>();
        // NetworkStatsManager only exists from API 23 (M), so older systems get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return list;
        }
        PackageManager pm = context.getPackageManager();
        // networkStats returns null instead of throwing when the service cannot be fetched, and a
        // null selects the fallback below.
        NetworkStatsManager nsm = networkStats(context);
        Map<String, Long> wifi;
        Map<String, Long> mobile;
        if (nsm != null) {
            wifi = TrafficStatsHelper.getWifiUidTraffic(context, nsm, start, end);
            mobile = TrafficStatsHelper.getMobileUidTraffic(context, nsm, start, end);
        } else {
            // Without the network statistics service, each app's traffic since boot is counted
            // on the network the phone is on now.
            Map<String, Long> sinceBoot = new java.util.HashMap<>();
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                // TrafficStats returns a negative value when a uid's counts are unavailable. Those
                // are clamped to zero before received and sent bytes are added.
                long bytes = Math.max(0, TrafficStats.getUidRxBytes(app.uid)) + Math.max(0, TrafficStats.getUidTxBytes(app.uid));
                if (bytes > 0) {
                    // Only uids with traffic get an entry; the lookups below treat a missing key
                    // as zero.
                    sinceBoot.put("u" + app.uid, bytes);
                }
            }
            boolean onWifi = NetworkUtil.isWifiConnected(context);
            // All since-boot traffic lands in one bucket chosen by the current connection,
            // whatever start and end are. For example, on Wi-Fi every app shows mobile as 0.
            wifi = onWifi ? sinceBoot : Collections.emptyMap();
            mobile = onWifi ? Collections.emptyMap() : sinceBoot;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Usage is keyed by package name, while traffic is keyed by uid. A missing service gives
        // an empty map, so the time is 0 for every app.
        Map<String, UsageStats> usage = usm == null ? Collections.emptyMap() : usm.queryAndAggregateUsageStats(start, end);
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            String key = "u" + app.uid;
            // Checking containsKey before get avoids unboxing a null for apps that have no entry.
            long w = wifi.containsKey(key) ? wifi.get(key) : 0;
            long m = mobile.containsKey(key) ? mobile.get(key) : 0;
            UsageStats stats = usage.get(app.packageName);
            long time = stats == null ? 0 : stats.getTotalTimeInForeground();
            // With withTrafficOnly set, an app needs Wi-Fi plus mobile above zero. Otherwise an
            // app is dropped only when it has neither traffic nor foreground time. For example, 0
            // bytes with 5 minutes in front is kept for the JSON but dropped for queryAppUsage.
            if (withTrafficOnly ? w + m <= 0 : w + m <= 0 && time <= 0) {
                continue;
            }
            // The total passed to the model is Wi-Fi plus mobile.
            AppUsageModel model = new AppUsageModel(app.packageName, w + m);
            model.appTitle = app.loadLabel(pm).toString();
            model.appIcon = app.loadIcon(pm);
            model.isSystem = AppInfoUtils.isSystemApp(app.flags);
            model.wifi = w;
            model.mobile = m;
            model.usageTime = time;
            list.add(model);
        }
        // The order comes from AppUsageModel's natural ordering, which the queryAppUsage doc gives
        // as most traffic first.
        Collections.sort(list);
        return list;
    }

    private static NetworkStatsManager networkStats(Context context) {
        try {
            // Any runtime failure while fetching the service becomes null, so the caller falls
            // back to TrafficStats.
            return (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String toBase64(Drawable icon) {
        // Icons without an intrinsic size, such as a plain colour drawable, cannot size a bitmap,
        // so they become an empty string in the JSON.
        if (icon == null || icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
            return "";
        }
        // The icon is drawn at its intrinsic size into a new ARGB bitmap. Calling setBounds first
        // is needed; otherwise the drawable draws into its old bounds.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality of 100. NO_WRAP keeps the Base64 on one line, so
        // the JSON string holds no newlines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
