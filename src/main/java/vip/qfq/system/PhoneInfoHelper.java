/*
 * Collects device facts into an ordered map, using the application kept by SystemManager when no
 * context is passed. Build fields are always present. Screen, memory and storage are added only
 * when a context is available.
 */
package vip.qfq.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's facts for the phone-info page: maker, model, Android version, screen, memory and
 * storage.
 */
public class PhoneInfoHelper {
    private static final PhoneInfoHelper INSTANCE = new PhoneInfoHelper();

    public static PhoneInfoHelper getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getPhoneInfo(Context context) {
        // Falls back to the application from SystemManager.init. If that has not run either, ctx
        // is null.
        Context ctx = context != null ? context : SystemManager.getInstance().getApplication();
        // LinkedHashMap keeps keys in the order they are put, so the page lists them in this
        // order.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("androidVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        // With no context, the map holds only brand, model, androidVersion and sdkInt.
        if (ctx == null) {
            return info;
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Width and height come from the current orientation, for example "1080x2340".
        info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memory);
            // Both values are longs in bytes. They are added only when the ActivityManager is
            // available.
            info.put("totalMemory", memory.totalMem);
            info.put("availMemory", memory.availMem);
        }
        // Measures the data partition. The totals are longs in bytes.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        info.put("totalStorage", stat.getTotalBytes());
        info.put("availStorage", stat.getAvailableBytes());
        return info;
    }
}
