/*
 * Holds a null-safe emptiness test and a status-bar helper that acts only on API 23 and later.
 */
package com.evtaza.sdk.tool.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Lays the page under a transparent status bar, and picks dark or light status-bar icons. */
    public static void setStatusBar(Activity activity, boolean translucent, Integer color, boolean dark) {
        // Light status-bar icons need API 23, so older versions and a null activity get no change.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // When not translucent, all flags are cleared, which undoes an earlier fullscreen layout.
        int flags = translucent ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        // A given color wins. Otherwise translucent sets 0, which is fully transparent, and opaque
        // keeps the current color. Example: translucent true with a null color sets 0.
        activity.getWindow().setStatusBarColor(color != null ? color : translucent ? 0 : activity.getWindow().getStatusBarColor());
    }
}
