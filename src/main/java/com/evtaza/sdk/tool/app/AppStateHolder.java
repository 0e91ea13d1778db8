/*
 * Remembers the most recently created or resumed activity through a weak reference, so the SDK can
 * find a screen to open pages over without keeping a finished activity alive. Destroying that same
 * activity clears the reference. Only the create, resume and destroy events matter; the other
 * callbacks are empty. It also exposes the AdSwitch singleton as config.
 */
package com.evtaza.sdk.tool.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evtaza.sdk.tool.inner.AdSwitch;

import java.lang.ref.WeakReference;

/**
 * The app's top activity (tracked from the SDK's start) and the SDK's switches.
 */
public class AppStateHolder implements Application.ActivityLifecycleCallbacks {
    private static final AppStateHolder INSTANCE = new AppStateHolder();
    public final AdSwitch config = AdSwitch.getInstance();
    private WeakReference<Activity> top = new WeakReference<>(null);

    public static AppStateHolder getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        return top.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume updates the top as well as create does, so returning to an earlier activity makes
        // it the top again.
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying some other activity leaves the current top in place.
        if (top.get() == activity) {
            top = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
