/*
 * Walks a new user through the whole first run: the main screen starts the splash, the splash
 * opens the privacy page, and storage permission is then asked for and granted. After the splash
 * ad the splash closes, and every tab of the main screen is shown in turn. Robolectric passes
 * neither results nor permission answers, so the test hands each one back to the splash itself.
 * Each screen is captured along the way.
 */
package vip.qufenqian.crayfish.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import testutil.Device;
import testutil.Screens;
import testutil.ServerTest;
import vip.qfq.component.splash.QfqPrivacyActivity;
import vip.qfq.component.splash.QfqSplashActivity;
import vip.qfq.component.splash.lifecycle.QfqProcessLifecycleOwnerInitializer;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.service.WalkingService;

/**
 * A new user's first run, from the launcher to the main screen and each of its tabs. It is also
 * the app's start: each screen's texts are printed and its picture written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest extends ServerTest {
    @Test
    public void newUserReachesTheMainScreenAndItsTabs() throws Exception {
        Device.setUp();
        // These services are the ones the app starts; serving them lets the app bind to or start
        // them under Robolectric.
        Device.serve(NetworkFloatingService.class, WalkingService.class);
        Robolectric.setupContentProvider(QfqProcessLifecycleOwnerInitializer.class);
        // No privacy flag is stored, so starting the main screen leads to the splash and then the
        // privacy page.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        run(100);

        // The splash comes first, and it opens the privacy page.
        ActivityController<QfqSplashActivity> splash = Screens.next(QfqSplashActivity.class);
        assertNotNull(splash);
        ActivityController<QfqPrivacyActivity> privacy = Screens.next(QfqPrivacyActivity.class);
        assertNotNull(privacy);
        Screens.capture(privacy.get(), "01-privacy");
        // Tapping the positive button accepts the privacy terms, which sets the result and closes
        // the page.
        privacy.get().findViewById(vip.qfq.component.R.id.tv_positive).performClick();
        assertTrue(privacy.get().isFinishing());
        // The privacy result goes back to the splash by hand, using the intent the splash started
        // for a result and the code the privacy page set.
        shadowOf(splash.get()).receiveResult(shadowOf(splash.get()).getNextStartedActivityForResult().intent,
                shadowOf(privacy.get()).getResultCode(), null);

        // The storage permission is asked for, and granted.
        String[] asked = shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        // The request code must be the one the splash used, or it would ignore the answer.
        int requestCode = shadowOf(splash.get()).getLastRequestedPermission().requestCode;
        // The app-level grant is what makes checkSelfPermission pass at the end; the callback
        // alone would not change it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every asked permission is
        // answered as granted.
        int[] grants = new int[asked.length];
        splash.get().onRequestPermissionsResult(requestCode, asked, grants);
        run(300);
        Screens.capture(splash.get(), "02-splash");

        // The splash ad shows, is skipped, and the splash closes on the main screen.
        run(3000);
        // 3 seconds of looper time lets the splash ad show and be skipped, after which the splash
        // finishes.
        assertTrue(splash.get().isFinishing());
        QfqPager pager = main.get().findViewById(vip.qfq.component.R.id.qfq_pager);
        assertTrue(pager.getTabSize() > 0);
        for (int i = 0; i < pager.getTabSize(); i++) {
            pager.setCurPage(i);
            run(500);
            // Each capture is named with its tab index and the tab's config name.
            Screens.capture(main.get(), "03-tab-" + i + "-" + pager.getPage(i).getConfig().getName());
            // A tab whose config action is 1 does not show its own page when selected, so only the
            // other tabs have to be showing.
            assertTrue(pager.getPage(i).isShowing() || pager.getPage(i).getConfig().getAction() == 1);
        }
        // WRITE_EXTERNAL_STORAGE stands for the storage grant as a whole, checked at the app level
        // after the whole flow.
        assertEquals(PackageManager.PERMISSION_GRANTED,
                RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
