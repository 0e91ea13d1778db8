/*
 * Exercises the main screen as the App helper leaves it: the tab bar built from the default list,
 * tab changes by pager and by EventBus events, and the settings tab's feed ad. It also covers the
 * two rewards the screen offers itself. The pendant goes through a video overlay to a reward
 * screen, and the back key brings an exit offer and a sign-in packet rain. Server calls are
 * checked through the test server's request list, and the started activities are built by hand
 * from their intents.
 */
package vip.qufenqian.crayfish.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.App;
import testutil.Screens;
import testutil.ServerTest;
import testutil.Wait;
import vip.qfq.component.view.QfqPager;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qfq.component.user.QfqUserManager;
import vip.qufenqian.crayfish.function.overlay.VideoRewardActivity;
import vip.qufenqian.crayfish.function.overlay.VideoRewardTempActivity;
import vip.qufenqian.crayfish.webbridge.NewUserSignInEvent;
import vip.qufenqian.crayfish.webbridge.TabSelectEvent;

/** The main screen: its tabs, tab jumps, and its own rewards. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {
    @Test
    public void tabsComeFromTheListAndJumpsSelectThem() {
        MainActivity main = App.mainScreen().get();
        QfqPager pager = main.findViewById(vip.qfq.component.R.id.qfq_pager);
        // Without remote config the review list is used.
        assertEquals("native_netflow_accelerate", pager.getPage(0).getConfig().getName());
        assertEquals("native_netflow_setting", pager.getPage(3).getConfig().getName());
        assertTrue(pager.getPage(0).isShowing());

        pager.setCurPage(2);
        run(200);
        assertTrue(pager.getPage(2).isShowing());
        assertFalse(pager.getPage(0).isShowing());
        // Switching tabs hides the old page's fragment and keeps it, so its state survives the
        // switch.
        assertTrue(pager.getPage(0).getFragment().isHidden());

        // The event goes through the EventBus default instance; the main screen has to be
        // registered on it to change tabs.
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.native_netflow_accelerate));
        run(200);
        assertEquals(0, pager.getCurPageIndex());
        // A tab that is not in the bar opens its page.
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.native_wifi_free));
        // A tab that is not in the bar opens its own activity, and the pager's selection is left
        // as it was.
        run(200);
        assertNotNull(Screens.next(vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity.class));

        // The settings tab shows its feed ad.
        pager.setCurPage(3);
        // The settings page's view exists only once its tab has been shown, so the ad container is
        // looked up after the switch.
        run(200);
        android.view.ViewGroup ad = pager.getPage(3).getFragment().getView().findViewById(vip.qufenqian.netflowlibrary.R.id.advertIv);
        // The ad loads later, so the test waits until the container holds exactly one child tagged
        // "AD".
        Wait.until(() -> ad.getChildCount() == 1 && "AD".equals(ad.getChildAt(0).getTag()));
        assertTrue(ad.isShown());
    }

    @Test
    public void pendantRewardsAfterTheVideoAndCountsDown() {
        MainActivity main = App.mainScreen().get();
        View pendant = main.findViewById(vip.qufenqian.redpacket.R.id.iv_pendant);
        // The pendant appears only once its state has loaded, so it cannot be tapped straight
        // away.
        Wait.until(() -> pendant.getVisibility() == View.VISIBLE);
        pendant.performClick();
        Intent temp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoRewardTempActivity.class.getName(), temp.getComponent().getClassName());
        // The interim overlay: the reward and the user's coins from the server.
        VideoRewardTempActivity overlay = org.robolectric.Robolectric.buildActivity(VideoRewardTempActivity.class, temp).setup().get();
        assertEquals("+50金币", ((android.widget.TextView) overlay.findViewById(vip.qufenqian.redpacket.R.id.tv_reward)).getText().toString());
        // The total is the user's coins and their cash value at 10000 coins to one unit, shown to
        // two places; for example 12345 coins ends with " 12345≈1.23元".
        assertTrue(((android.widget.TextView) overlay.findViewById(vip.qufenqian.redpacket.R.id.tv_total_reward)).getText().toString()
                .endsWith(String.format(java.util.Locale.getDefault(), " %d≈%.2f元", QfqUserManager.getInstance().getCoin(), QfqUserManager.getInstance().getCoin() / 10000f)));
        // The reward request must reach the server before the reward screen can appear.
        Wait.until(() -> server.requests.contains("api/pendant/reward"));
        Intent reward;
        Wait.until(() -> {
            run(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Any other started intent, including one with no component, is taken off the queue,
            // so the wait keeps going until the reward screen's intent is at the head.
            if (next != null && (next.getComponent() == null || !VideoRewardActivity.class.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // The loop left the reward screen's intent at the head of the queue, and this takes it.
        reward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoRewardActivity rewardScreen = org.robolectric.Robolectric.buildActivity(VideoRewardActivity.class, reward).setup().get();
        // The reward screen shows the same 50 coins as the overlay.
        assertEquals("+50金币", ((android.widget.TextView) rewardScreen.findViewById(vip.qufenqian.redpacket.R.id.tv_reward)).getText().toString());
    }

    @Test
    public void backOffersTheExitRewardAndSignInRainsPackets() {
        MainActivity main = App.mainScreen().get();
        // Back on the main screen does not leave; it brings the exit offer dialog up instead.
        main.onBackPressed();
        run(100);
        // The exit offer (once a day): its confirm plays a video, then the back reward pops up.
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming plays the video; the reward comes only after the Reward/Multiple request.
        offer.findViewById(vip.qfq.common.my.R.id.dialog_confirm).performClick();
        Wait.until(() -> server.requests.contains("Reward/Multiple"));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The back reward is a separate alert dialog whose message starts with its 20-coin amount.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("20 金币"));

        // The sign-in event also travels over the EventBus default instance.
        EventBus.getDefault().post(new NewUserSignInEvent());
        Wait.until(() -> server.requests.contains("GetNewUserSignIn"));
        Wait.until(() -> {
            run(100);
            // The new dialog must differ from the exit offer and hold the animation view, which
            // tells the packet-rain dialog apart from any other.
            return org.robolectric.shadows.ShadowDialog.getLatestDialog() != offer
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(vip.qufenqian.redpacket.R.id.animIv) != null;
        });
    }
}
