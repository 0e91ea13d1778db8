/*
 * Typed get and put helpers for one private SharedPreferences file. Reads and writes open the file
 * by name each time, and defaults cover missing keys: false, null or 0.
 */
package vip.qfq.component.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The component layer's preferences, in one private file.
 */
public class QfqPreferencesUtil {
    private static final String NAME = "qfq_component";

    /**
     * Android caches SharedPreferences per name, so calling this on every access does not reload
     * the file each time.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // afterwards already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key and a stored 0 both return 0L, so callers cannot tell them apart.
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
