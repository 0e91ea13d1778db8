/*
 * Flattens one level of a JSON object into a map of strings.
 */
package vip.qufenqian.crayfish.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonMapUtil {
    /** The object's top-level values as text. */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        // Only top-level keys are visited, and the object must not be null.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // A value that is not a string, such as a number or a nested object, is stored as its
            // text form.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
