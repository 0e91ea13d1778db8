/*
 * JSON helpers built on one shared Gson instance, plus a test that treats blank text as empty.
 */
package vip.qfq.component.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson helpers: a null, empty or unparsable text reads as null.
 */
public class QfqStringUtil {
    /**
     * One instance is reused for every call. Gson instances can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        // The cast to Type sends this call to the Type overload, so both share the empty-input and
        // failure handling.
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Parse errors are runtime exceptions, such as JsonSyntaxException, and are turned into
        // null. A null result therefore means empty, bad or literal JSON null.
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static boolean isStringEmpty(String text) {
        // Text that is only whitespace and the exact text "null" both count as empty. For example,
        // "  " and "null" return true, while "NULL" returns false.
        return text == null || text.trim().isEmpty() || "null".equals(text);
    }
}
