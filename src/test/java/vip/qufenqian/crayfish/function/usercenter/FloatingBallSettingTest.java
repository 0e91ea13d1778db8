/*
 * Checks the overlay-permission gate and the mode choice of NetflowSettingActivity. With overlay
 * drawing denied, the hint shows and the mode group is hidden; the grant button opens the
 * app-details settings for a result, and once permission is granted, delivering RESULT_OK shows
 * the group with mode 1 checked. Choosing the none option sets NetworkFloatingService.settingMode
 * to 3 and stores 3 under "netflow_setting_option"; clearing the static and calling
 * initSettingOption again plays a new process, which must restore the choice.
 */
package vip.qufenqian.crayfish.function.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.netflowlibrary.R;

/** The floating-ball settings: the grant prompt without overlay permission, then the chosen mode, kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallSettingTest {

    @Test
    public void grantPromptThenTheChosenModeIsKept() {
        ShadowSettings.setCanDrawOverlays(false);
        // The test calls initSettingOption before each build so the static mode is loaded before
        // the screen is created.
        NetworkFloatingService.initSettingOption(RuntimeEnvironment.getApplication());
        NetflowSettingActivity screen = Robolectric.buildActivity(NetflowSettingActivity.class).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tipTv)).getText().toString().startsWith("请先授权【手机悬浮窗】"));
        assertEquals(View.GONE, screen.findViewById(R.id.rgs).getVisibility());

        screen.findViewById(R.id.grandBtn).performClick();
        ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        // Granted in the system's settings: the ball defaults to always shown.
        ShadowSettings.setCanDrawOverlays(true);
        // The shadow must already report the permission as granted when the result arrives,
        // because this is when the screen checks again and reveals the group.
        shadowOf(screen).receiveResult(details.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rgs).getVisibility());
        assertTrue(((RadioButton) screen.findViewById(R.id.allRb)).isChecked());
        assertEquals(1, NetworkFloatingService.settingMode);

        ((RadioButton) screen.findViewById(R.id.noneRb)).performClick();
        assertEquals(3, NetworkFloatingService.settingMode);
        assertEquals(3, SpUtil.getInt(screen, "netflow_setting_option"));

        // The next start (a new process) takes the stored mode back.
        NetworkFloatingService.settingMode = -1;
        NetworkFloatingService.initSettingOption(RuntimeEnvironment.getApplication());
        NetflowSettingActivity next = Robolectric.buildActivity(NetflowSettingActivity.class).setup().get();
        assertTrue(((RadioButton) next.findViewById(R.id.noneRb)).isChecked());
        assertEquals(3, SpUtil.getInt(next, "netflow_setting_option"));
    }
}
