/*
 * Sends the main screen to the background, waits on the real clock past the splash config's time
 * limit, brings the main screen back, and checks that the splash is started again. Intents already
 * started by the main screen are drained first, so the next started intent can only be the
 * returning splash.
 */
package vip.qufenqian.crayfish.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.App;
import testutil.ServerTest;

/**
 * The app comes back after more than the splash config's time away: the splash shows again. In
 * its own class, because the whole app's started activities are counted across tests.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReturnTest extends ServerTest {
    @Test
    public void returningFromTheBackgroundShowsTheSplashAgain() {
        // The main screen comes up through the App helper, already past its first splash.
        ActivityController<MainActivity> main = App.mainScreen();
        // Empties the started-activity queue, so the intent read after the return is the splash
        // and not something opened earlier.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen opened before
        }
        // Pausing and stopping the only screen puts the app in the background.
        main.pause().stop();
        // The splash manager measures the time away on the real clock (System.nanoTime).
        try {
            // A real 30.5-second sleep, because Robolectric's looper clock does not move
            // System.nanoTime; the splash config's time limit must be less than this for the test
            // to pass.
            Thread.sleep(30_500);
        } catch (InterruptedException e) {
            // Failing on interrupt stops the test from going on after too short a time away.
            throw new AssertionError(e);
        }
        main.start().resume();
        run(100);
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(splash);
        assertEquals(vip.qfq.component.splash.QfqSplashActivity.class.getName(), splash.getComponent().getClassName());
        // The "code" extra "splash2" tells this splash apart from the one shown at launch.
        assertEquals("splash2", splash.getStringExtra("code"));
        // The splash is only a started intent here, so the main screen is still resumed after
        // coming back.
        assertTrue(main.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
    }
}
