/*
 * Keeps one app-wide listener in a singleton. It is null until setListener runs, and a later call
 * replaces it.
 */
package com.evtaza.sdk.tool.wallpaper;

/**
 * Holds the app's wallpaper listener for the live wallpaper and its picker.
 */
public class WallpaperManager {
    private static final WallpaperManager INSTANCE = new WallpaperManager();
    private WallpaperListener listener;

    public static WallpaperManager getInstance() {
        return INSTANCE;
    }

    public void setListener(WallpaperListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only the wallpaper classes read it.
     */
    WallpaperListener getListener() {
        return listener;
    }
}
