/*
 * Looks up resource ids by name and type in the app's own package, for code that only has a name
 * string.
 */
package vip.qufenqian.crayfish.util;

import android.content.Context;

/** Resource ids by name; 0 when there is none. */
public class ResourceUtil {
    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0 before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        // An id from R.id, looked up by its name.
        return id(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        // A drawable id, or 0 when there is none.
        return id(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return id(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }
}
