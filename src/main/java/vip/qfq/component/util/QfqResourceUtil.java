/*
 * Looks up resource ids by their string name within the app's own package.
 */
package vip.qfq.component.util;

import android.content.Context;

/** Resource ids by name; 0 when there is none. */
public class QfqResourceUtil {
    public static int getDrawableId(Context context, String name) {
        // The name has no file extension. For example, "ic_tab" finds R.drawable.ic_tab. If there
        // is no match the result is 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
