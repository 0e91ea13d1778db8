/*
 * Sets up analytics and wallpaper handling for the application. initSensor configures the
 * analytics SDK in the main process only, choosing the server and logging from the debug flag.
 * initWallpaper installs a listener on WallpaperManager that reports outcomes of the wallpaper
 * settings screen, opens a given activity after a successful set, and draws a default image as the
 * wallpaper.
 */
package vip.qfq.component.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.SdkHelper;
import com.evtaza.sdk.tool.wallpaper.WallpaperListener;
import com.evtaza.sdk.tool.wallpaper.WallpaperManager;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;

import vip.qfq.component.sdk.QfqManager;

public class QfqInitHelper {

    private static final String DEFAULT_SA_SERVER_URL = "https://analytics.example/sa?project=default";

    public static void initSensor(Application application) {
        // Returns early in any other process, so the analytics setup below runs only in the main
        // process.
        if (!QfqSystemUtil.isMainProcess(application)) return;

        // The debug flag picks the default server project and turns on SDK logging; otherwise
        // events go to the production project with logging off.
        boolean isDebug = QfqManager.getInstance().getConfig().isDebug();
        String serverUrl = isDebug ? DEFAULT_SA_SERVER_URL : "https://analytics.example/sa?project=production";
        SAConfigOptions saConfigOptions = new SAConfigOptions(serverUrl);
        // Automatic tracking covers app start, app end, clicks and screen views; the JavaScript
        // bridge lets web pages send events through the same SDK, and crashes are tracked too.
        saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END | SensorsAnalyticsAutoTrackEventType.APP_CLICK | SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN)
                .enableLog(isDebug);
        saConfigOptions.enableJavaScriptBridge(true);
        saConfigOptions.enableTrackAppCrash();
        SdkHelper.init(application, saConfigOptions);
        SdkHelper.start();
    }

    public static void initWallpaper(Application application, Class<? extends Activity> clazz, int defWallpaperResId) {
        initWallpaper(new WallpaperListener() {

            // Reused on every draw so that each frame does not allocate a new rectangle.
            final RectF dest = new RectF();

            @Override
            public void onOpenFailed() {
                BrowserLauncher.track("dynamic_wallpaper_system_setting_view", "error");
            }

            @Override
            public void onOpened() {
                BrowserLauncher.track("dynamic_wallpaper_system_setting_view", "show");
            }

            @Override
            public void onSettingSuccess(ComponentName componentName) {
                if (componentName != null) {
                    // Only a non-null component counts as a successful set; then the given
                    // activity is launched from the application and the success event is tracked.
                    QfqActivityUtil.launch(application, clazz);
                    BrowserLauncher.track("dynamic_wallpaper_system_setting_view", "set_success");
                }
            }

            @Override
            public boolean onDrawWallpaper(boolean allowDraw, Canvas canvas) {
                // Returns false without drawing when there is no application, no default resource,
                // or drawing is not allowed.
                if (application == null || defWallpaperResId == 0 || !allowDraw) {
                    return false;
                }

                Bitmap bitmap = BitmapFactory.decodeResource(application.getResources(), defWallpaperResId);
                this.dest.set(0, 0, canvas.getWidth(), canvas.getHeight());
                // With a null source rectangle, the whole bitmap is stretched to the canvas size,
                // so its aspect ratio is not kept.
                canvas.drawBitmap(bitmap, null, this.dest, null);

                return true;
            }
        });
    }

    public static void initWallpaper(WallpaperListener listener) {
        WallpaperManager.getInstance().setListener(listener);
    }

    private static final String WALLPAPER_STATISTICS_KEY = "dynamic_wallpaper_system_setting_view";
}
