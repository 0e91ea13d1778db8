/*
 * Starts the component in onCreate in a fixed order, using values from the abstract methods the
 * app supplies.
 */
package vip.qfq.component;

import android.app.Activity;
import android.app.Application;

import java.util.Collection;

import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.sdk.QfqSdkConfig;
import vip.qfq.component.splash.QfqSplashConfig;
import vip.qfq.component.splash.QfqSplashManager;
import vip.qfq.component.util.QfqInitHelper;

/**
 * The component's application: it starts the SDK with the app's config, the splash with its
 * config and white list, the bottom tabs with the app's module creator, and the live wallpaper.
 */
public abstract class QfqBaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK gets its config first, and initSdk runs last, after the splash, tabs and
        // wallpaper are set up.
        QfqManager.getInstance().init(this, createQfqSdkConfig());
        QfqSplashManager.getInstance().init(this, getSplashConfig());
        QfqSplashManager.addWhiteList(getWhiteList());
        // Must be set here, before the main screen's onCreate asks QfqModuleManager for its tabs.
        QfqModuleManager.getInstance().setQfqModuleCreator(getQfqModuleCreator());
        QfqInitHelper.initWallpaper(this, getSetWallpaperSuccessPage(), getWallpaperResId());
        QfqManager.getInstance().initSdk(this);
    }

    /**
     * Each of these is called once, from onCreate, before any activity exists.
     */
    protected abstract QfqSdkConfig createQfqSdkConfig();

    protected abstract Collection<String> getWhiteList();

    protected abstract QfqSplashConfig getSplashConfig();

    protected abstract QfqModuleManager.QfqModuleCreator getQfqModuleCreator();

    protected abstract int getWallpaperResId();

    protected abstract Class<? extends Activity> getSetWallpaperSuccessPage();
}
