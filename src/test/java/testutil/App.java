/*
 * Starts the app the way the tests expect. mainScreen sets up the device facts and bindable
 * services, marks the privacy prompt as seen and grants storage, then builds MainActivity and runs
 * the looper until any splash screen it launched finishes. awaitLogin waits for the SDK's
 * initialisation flag.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import vip.qfq.component.sdk.QfqManager;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qfq.component.splash.lifecycle.QfqProcessLifecycleOwnerInitializer;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.service.WalkingService;

/** The app as the tests meet it: started, with its SDK activated and its user logged in. */
public final class App {
    private App() {
    }

    public static void awaitLogin() {
        // Uses the SDK's initialisation flag as the sign of login.
        Wait.until(() -> QfqManager.getInstance().isSdkInitSuccess());
    }

    /** A returning user (privacy agreed, storage granted) opens the app and its splash ends. */
    public static ActivityController<MainActivity> mainScreen() {
        // The memory and services must be in place before MainActivity is built, because the
        // activity can query them while it is being created.
        Device.setUp();
        Device.serve(NetworkFloatingService.class, WalkingService.class);
        // Runs the component's lifecycle initializer provider, which Robolectric does not start on
        // its own.
        Robolectric.setupContentProvider(QfqProcessLifecycleOwnerInitializer.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stored before the activity is built so the app reads it at startup.
        QfqPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "HAS_SHOW_PRIVACY", true);
        // setup creates, starts, resumes and makes the activity visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the splash intent that MainActivity queued, or null if it started none.
        ActivityController<QfqSplashActivity> splash = Screens.next(QfqSplashActivity.class);
        Wait.until(() -> {
            // Each poll moves the main looper 200 ms forward so the splash's delayed work can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return splash == null || splash.get().isFinishing();
        });
        if (splash != null) {
            // Drives the finished splash through the rest of its lifecycle so it leaves no live
            // activity behind.
            splash.pause().stop().destroy();
        }
        return main;
    }
}
