/*
 * Draws the live wallpaper and tracks whether it runs as the wallpaper. Each engine asks
 * WallpaperManager for the app's listener at every step, so a listener set later still takes
 * effect. A non-preview surface writes true to the shared preference and tells the listener, and
 * destruction writes false. LiveWallpaperHelper reads the same key.
 */
package com.evtaza.sdk.tool.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The SDK's live wallpaper: the app's listener draws each frame; once the wallpaper runs for
 * real (not as the picker's preview) it records that it is the wallpaper and the listener hears
 * that it was set; when it stops being the wallpaper the record is cleared.
 */
public class BootleWallpaper extends WallpaperService {
    /**
     * File and key shared with LiveWallpaperHelper; renaming either one breaks the check there.
     */
    static final String PREFS = "qfq_wallpaper";
    static final String KEY_SET = "live_wallpaper_set";

    public static boolean isVideoWallpaperSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
    }

    private void setRunning(boolean running) {
        // apply updates the in-memory value at once and writes to disk later.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_SET, running).apply();
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine() {
            @Override
            public void onSurfaceCreated(SurfaceHolder holder) {
                super.onSurfaceCreated(holder);
                WallpaperListener listener = WallpaperManager.getInstance().getListener();
                // Preview engines from the picker are skipped, so previewing alone never marks the
                // wallpaper set. onSettingSuccess fires again for each new non-preview surface.
                if (!isPreview()) {
                    setRunning(true);
                    if (listener != null) {
                        listener.onSettingSuccess(new ComponentName(BootleWallpaper.this, BootleWallpaper.class));
                    }
                }
                draw(holder);
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                // Redraws each time it becomes visible, so the listener can supply a fresh frame.
                if (visible) {
                    draw(getSurfaceHolder());
                }
            }

            @Override
            public void onDestroy() {
                if (!isPreview()) {
                    setRunning(false);
                }
                super.onDestroy();
            }

            private void draw(SurfaceHolder holder) {
                WallpaperListener listener = WallpaperManager.getInstance().getListener();
                Canvas canvas = holder.lockCanvas();
                // lockCanvas gives null when the surface is not ready, and then nothing is drawn.
                if (canvas == null) {
                    return;
                }
                try {
                    // A missing listener, or one that returns false, leaves the frame to a solid
                    // black fill.
                    if (listener == null || !listener.onDrawWallpaper(true, canvas)) {
                        canvas.drawColor(0xFF000000);
                    }
                } finally {
                    // In finally, so the canvas is posted and the surface unlocked even when the
                    // listener throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        };
    }
}
