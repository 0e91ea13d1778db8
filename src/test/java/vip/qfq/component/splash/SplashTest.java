/*
 * Drives the splash from MainActivity while the server refuses the app's id, so the SDK cannot
 * start. The first test refuses the privacy page twice: the first refusal shows a second panel,
 * and exiting hands RESULT_CANCELED back to the splash. The second test presets the privacy flag
 * and storage permissions, then checks that Back is ignored. It also checks that repeated load
 * failures end in a retry offer, and that a tap succeeds once the server accepts the app.
 */
package vip.qfq.component.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.Device;
import testutil.Screens;
import testutil.ServerTest;
import vip.qfq.component.R;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.service.WalkingService;

/** The privacy page's refusal, the splash's Back, and its retries when the SDK cannot start. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        server.revokedAppIds.add("YOUR_APP_ID");
    }

    @Test
    public void refusingThePrivacyPageClosesTheApp() {
        Device.setUp();
        Device.serve(NetworkFloatingService.class, WalkingService.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<QfqSplashActivity> splash = Screens.next(QfqSplashActivity.class);
        QfqPrivacyActivity privacy = Screens.next(QfqPrivacyActivity.class).get();
        // The first refusal only switches to the second content panel; the page stays open.
        privacy.findViewById(R.id.tv_negative).performClick();
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.ll_content_2).getVisibility());
        assertEquals(View.GONE, privacy.findViewById(R.id.ll_content_1).getVisibility());
        privacy.findViewById(R.id.tv_exit_app).performClick();
        // Robolectric does not deliver activity results itself, so the test passes the privacy
        // page's cancelled result to the splash by hand.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(privacy).getResultCode());
        shadowOf(splash.get()).receiveResult(shadowOf(splash.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        run(100);
        assertTrue(splash.get().isFinishing());
        // A cancelled privacy result finishes both the splash and the main screen.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void splashSwallowsBackAndOffersARetryWhenTheSdkCannotStart() {
        Device.setUp();
        Device.serve(NetworkFloatingService.class, WalkingService.class);
        // Grants ahead of time what the splash could otherwise ask for, so the run goes straight
        // to starting the SDK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QfqPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "HAS_SHOW_PRIVACY", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        QfqSplashActivity splash = Screens.next(QfqSplashActivity.class).get();
        // Back is swallowed: the splash keeps running.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // Three load timeouts of 8 s each, then the offer to retry.
        TextView status = splash.findViewById(R.id.tv_status);
        // Up to 40 one-second steps cover three 8 s timeouts (24 s) with room to spare. The loop
        // stops as soon as the retry text appears.
        for (int i = 0; i < 40 && !"加载失败，点击重试".contentEquals(status.getText()); i++) {
            run(1000);
        }
        assertEquals("加载失败，点击重试", status.getText().toString());

        // The backend takes the app again: a tap retries, the SDK starts and the ad follows.
        server.revokedAppIds.clear();
        // Tapping the progress area starts the retry.
        splash.findViewById(R.id.ll_progress_container).performClick();
        // Up to 40 × 500 ms gives 20 s of looper time. Each real 20 ms sleep lets the request
        // threads answer.
        for (int i = 0; i < 40 && !splash.isFinishing(); i++) {
            run(500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(splash.isFinishing());
    }
}
