/*
 * Reads and writes typed values in one private SharedPreferences file whose name is held in
 * PREF_NAME. Each put opens an editor, writes one key and commits it synchronously, returning
 * whether the write reached storage. Each get looks the preferences up again, so no state is
 * cached apart from the file name.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    /**
     * Public and not final, so reassigning it sends every later read and write to a different
     * preferences file.
     */
    public static String PREF_NAME = "qfqAndroidCommon";

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        // commit() blocks until the disk write finishes, and storing several keys takes separate
        // calls, each with its own write.
        return edit.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null.
        return getString(context, key, null);
    }
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from an absent key.
        return getInt(context, key, -1);
    }
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Reading a key that was stored with another type throws ClassCastException.
        return preferences.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    /**
     * A missing key reads as -1, as in getInt.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    /**
     * Unlike the other types there is no overload without a default, so callers always supply one.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }
}
