/*
 * Adds the main screen's method names on top of LiveWallpaperHelper without changing behaviour.
 */
package com.evtaza.sdk.tool.wallpaper;

import android.app.Activity;
import android.content.Context;

/**
 * {@link LiveWallpaperHelper} under the names the main screen uses.
 */
public class WallpaperHelper extends LiveWallpaperHelper {
    /**
     * A singleton separate from the parent's INSTANCE. Both behave the same, since neither holds
     * state.
     */
    private static final WallpaperHelper INSTANCE = new WallpaperHelper();

    public static WallpaperHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isWallpaperSet(Context context) {
        return isLiveWallpaperSet(context);
    }

    public void launchPicker(Activity activity, int requestCode) {
        startSetWallpaper(activity, requestCode);
    }
}
