/*
 * Registers one activity-lifecycle listener on the application and turns every activity start and
 * stop into a count update in QfqProcessLifecycleOwner. The other callbacks do nothing, because
 * only started activities affect the app-wide state. init must run before any activity starts, or
 * the starts that came earlier are never counted.
 */
package vip.qfq.component.splash.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Reports every activity's start and stop to {@link QfqProcessLifecycleOwner}.
 */
public class QfqLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Remembers the application that already has the listener. A second registration would count
     * every start and stop twice, so the app would never return to zero started activities.
     */
    private static Application registered;

    /** Follows the application's activities; once per application. */
    public static void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Compares by identity. Calling init again with any context from the same application
        // returns without registering again.
        if (registered == application) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new QfqLifecycleDispatcher());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        QfqProcessLifecycleOwner.activityStarted();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        QfqProcessLifecycleOwner.activityStopped();
    }

    /**
     * Empty on purpose. Create, resume, pause, save and destroy do not change how many activities
     * are started.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
