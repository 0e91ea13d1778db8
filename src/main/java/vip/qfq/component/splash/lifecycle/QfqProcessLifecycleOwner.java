/*
 * One process-wide LifecycleOwner that others can observe to see whether the app is visible. init
 * moves it to CREATED. The dispatcher then raises and lowers a started-activity count, and only
 * the moves from 0 to 1 and from 1 to 0 send ON_START and ON_STOP. All state sits in the single
 * INSTANCE.
 */
package vip.qfq.component.splash.lifecycle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * The whole app's lifecycle: STARTED while any of its activities is started, CREATED otherwise.
 * {@link QfqLifecycleDispatcher} reports the activities' starts and stops.
 */
public class QfqProcessLifecycleOwner implements LifecycleOwner {
    private static final QfqProcessLifecycleOwner INSTANCE = new QfqProcessLifecycleOwner();
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    /**
     * The number of activities that are started but not yet stopped. It is only changed through
     * activityStarted and activityStopped.
     */
    private int startedCount;

    public static void init(Context context) {
        // The context is not used. The only effect is moving the registry from INITIALIZED to
        // CREATED.
        INSTANCE.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    static void activityStarted() {
        // Only the first start sends ON_START. For example, activities A and B start: the count
        // goes to 1 (ON_START) and then to 2 (nothing sent).
        if (++INSTANCE.startedCount == 1) {
            INSTANCE.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    static void activityStopped() {
        // The count > 0 guard stops an extra stop from pushing the count below zero. For example,
        // with A and B started, stops bring the count to 1 (nothing sent) and then to 0 (ON_STOP).
        if (INSTANCE.startedCount > 0 && --INSTANCE.startedCount == 0) {
            INSTANCE.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
