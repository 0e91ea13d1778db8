/*
 * Reads the engine's stored flag, and opens the system picker with the SDK wallpaper already
 * chosen. It tells the app's listener whether the picker opened.
 */
package com.evtaza.sdk.tool.wallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Tells whether the SDK's live wallpaper ({@link BootleWallpaper}) is the current wallpaper, and
 * opens the system picker on it.
 */
public class LiveWallpaperHelper {
    private static final LiveWallpaperHelper INSTANCE = new LiveWallpaperHelper();

    public static LiveWallpaperHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the live wallpaper runs as the wallpaper (its engine records it while it does). */
    public static boolean isLiveWallpaperSet(Context context) {
        // Defaults to false before the engine has ever run. The value is only as current as the
        // engine's last write.
        return context.getSharedPreferences(BootleWallpaper.PREFS, Context.MODE_PRIVATE).getBoolean(BootleWallpaper.KEY_SET, false);
    }

    public void startSetWallpaper(Activity activity, int requestCode) {
        // Read once, before launching, so the same listener hears the outcome.
        WallpaperListener listener = WallpaperManager.getInstance().getListener();
        Intent intent = new Intent(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(activity, BootleWallpaper.class));
        try {
            // The result arrives in the activity's onActivityResult under requestCode. onOpened
            // only means the picker started, not that the user chose this wallpaper.
            activity.startActivityForResult(intent, requestCode);
            if (listener != null) {
                listener.onOpened();
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onOpenFailed();
            }
        }
    }
}
