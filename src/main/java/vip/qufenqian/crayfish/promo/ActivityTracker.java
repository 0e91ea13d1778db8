/*
 * Process-wide holder of the application context and a weak reference to one activity; getInstance
 * builds it lazily from the first caller's context.
 */
package vip.qufenqian.crayfish.promo;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ActivityTracker {
    public static ActivityTracker instance;
    private WeakReference<Activity> activityRef;
    private Context appContext;

    public static ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker(context.getApplicationContext());
        }
        return instance;
    }

    private ActivityTracker(Context context) {
        appContext = context;
    }

    public void setActivity(Activity activity) {
        // Each call replaces the previous reference; being weak, it does not keep a destroyed
        // activity from being collected.
        activityRef = new WeakReference<>(activity);
    }
}
