/*
 * Implemented by the app and registered in WallpaperManager.
 */
package com.evtaza.sdk.tool.wallpaper;

import android.content.ComponentName;
import android.graphics.Canvas;

/**
 * The app's side of the SDK's live wallpaper: picker outcome, set success, and the drawing.
 */
public interface WallpaperListener {
    void onOpenFailed();

    void onOpened();

    void onSettingSuccess(ComponentName componentName);

    /**
     * Return true when the frame was drawn; false gets a black frame. The wallpaper always passes
     * true for allowDraw.
     */
    boolean onDrawWallpaper(boolean allowDraw, Canvas canvas);
}
