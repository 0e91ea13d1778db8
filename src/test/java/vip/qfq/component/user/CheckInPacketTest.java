/*
 * Reuses CheckInTest's path to the check-in dialog and picks the red-packet option. It then opens
 * the packet and expects a check-in request on the server, a +100 coin alert, and the packet
 * screen closing with that alert.
 */
package vip.qfq.component.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Screens;
import testutil.ServerTest;
import vip.qfq.sdk.R;

/** The check-in's red-packet variant: its video, then the server's check-in and the reward. */
@RunWith(RobolectricTestRunner.class)
public class CheckInPacketTest extends ServerTest {
    @Test
    public void redPacketCheckInPaysAfterItsVideo() {
        QfqCheckInDialog checkIn = CheckInTest.checkInAfterTheNewcomerReward(server);
        checkIn.findViewById(R.id.btn_red_packet).performClick();
        // Choosing the red packet closes the check-in dialog and starts the packet screen.
        assertTrue(checkIn.isFinishing());
        QfqCheckInPacketDialog packet = Screens.next(QfqCheckInPacketDialog.class).get();
        packet.findViewById(R.id.iv_open).performClick();
        AlertDialog reward = CheckInTest.shownAlert();
        // By the time the reward alert shows, the server has logged the check-in path.
        assertTrue(server.requests.contains("v2/Home/Checkin"));
        assertTrue(shadowOf(reward).getMessage().toString().startsWith("+100 金币"));
        // The screen stays for its reward and closes with it.
        assertFalse(packet.isFinishing());
        // Dismissing the reward with its negative button is what closes the packet screen.
        reward.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertTrue(packet.isFinishing());
    }
}
