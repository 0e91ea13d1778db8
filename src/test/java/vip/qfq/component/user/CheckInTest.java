/*
 * Walks the main screen through its first-start popups in order: the wallpaper picker, the
 * newcomer reward, the welcome alert and the daily check-in. Robolectric only records activities
 * the app starts, so the helpers find each started intent, build the activity themselves and
 * return results with receiveResult. Each pause().resume() gives the main screen the chance to
 * start its next popup. main is static, so the test can resume the same screen after the shared
 * path returns.
 */
package vip.qfq.component.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;
import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import testutil.Wait;
import vip.qfq.sdk.R;
import vip.qufenqian.crayfish.function.MainActivity;

/** The home popups: the newcomer reward first, then the daily check-in and its doubled reward. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends ServerTest {
    /**
     * Set by checkInAfterTheNewcomerReward, and replaced on each call; the test resumes this same
     * screen later.
     */
    private static ActivityController<MainActivity> main;

    /** The main screen after the splash and the wallpaper offer: the newcomer reward, then the check-in. */
    static QfqCheckInDialog checkInAfterTheNewcomerReward(ReplacementServer server) {
        main = App.mainScreen();
        // The first start offers the wallpaper; once the picker returns the popups may come.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker;
        // Discards other for-result starts until it reaches the one with request code 20015.
        do {
            picker = shadowOf(main.get()).getNextStartedActivityForResult();
        } while (picker.requestCode != 20015);
        // Cancelling the picker is enough for the popups to go on.
        shadowOf(main.get()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // Pausing and resuming lets the main screen check again for a due popup.
        main.pause().resume();
        QfqNewcomerRewardDialog newcomer = awaitStarted(QfqNewcomerRewardDialog.class);
        assertTrue(((TextView) newcomer.findViewById(R.id.tv_content)).getText().toString().contains("3000金币"));
        newcomer.findViewById(R.id.ll_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(newcomer).getResultCode());
        // Its result reaches the main screen, which pays the welcome reward and pops it up.
        shadowOf(main.get()).receiveResult(newcomer.getIntent(), Activity.RESULT_OK, shadowOf(newcomer).getResultIntent());
        AlertDialog welcome = shownAlert();
        assertEquals("新人红包", shadowOf(welcome).getTitle().toString());
        assertTrue(shadowOf(welcome).getMessage().toString().startsWith("3000 金币"));
        assertTrue(server.requests.contains("charge/welcome"));
        // Closing the welcome alert with its negative button leaves the main screen free to show
        // the check-in.
        welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Back on the main screen: today's check-in is due.
        main.pause().resume();
        QfqCheckInDialog checkIn = awaitStarted(QfqCheckInDialog.class);
        // Lets the check-in dialog finish any work its setup queued.
        run(100);
        return checkIn;
    }

    /** Waits until an alert dialog is showing (the server's answer comes on its own thread). */
    static AlertDialog shownAlert() {
        // Runs the looper inside the condition, so each poll moves time forward. A dialog must be
        // showing, not merely created.
        Wait.until(() -> {
            run(200);
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until the app starts the activity (the server's answer comes on its own thread), then starts it. */
    private static <T extends Activity> T awaitStarted(Class<T> type) {
        // A one-element array holds the match, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        Wait.until(() -> {
            run(200);
            Intent intent;
            // Drains every recorded start, and a matching intent ends the wait. Non-matching
            // intents are discarded, so they cannot be awaited later.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // Building from the app's own intent passes its extras to the activity.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    @Test
    public void newcomerRewardThenCheckInWithItsDoubledReward() {
        QfqCheckInDialog checkIn = checkInAfterTheNewcomerReward(server);
        Screens.tap(checkIn.findViewById(R.id.btn_normal));
        AlertDialog reward = shownAlert();
        assertTrue(shadowOf(reward).getMessage().toString().startsWith("+100 金币"));
        reward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> {
            run(500);
            // Compares by identity, so any newer dialog ends the wait.
            return ShadowAlertDialog.getLatestAlertDialog() != reward;
        });
        assertTrue(server.requests.contains("v2/Charge/MultipleDo"));
        assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The next day's check-in, answered without its reward, says it failed and closes.
        server.clockOffsetMillis += 86_400_000L;
        // Moving the server clock ahead by 86,400,000 ms (one day) makes a new check-in due. The
        // check-in reply now comes back without its model.
        server.withoutModel.add("v2/Home/Checkin");
        main.pause().resume();
        QfqCheckInDialog failed = awaitStarted(QfqCheckInDialog.class);
        Screens.tap(failed.findViewById(R.id.btn_normal));
        Wait.until(() -> {
            run(200);
            return failed.isFinishing();
        });
        // The failed check-in shows this toast while its dialog finishes.
        assertEquals("签到失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

}
