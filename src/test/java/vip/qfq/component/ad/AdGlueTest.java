/*
 * Exercises the app's ad helpers inside Robolectric. Each test starts ads through a helper and
 * advances the main looper clock with run, so the delayed ad callbacks fire. It then checks the
 * events the listeners recorded and the views or dialogs left behind. Events go into plain lists:
 * assertions built on containsAll accept any order, while equals checks exact order.
 */
package vip.qfq.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Wait.run;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import vip.qfq.common.loader.AdLoader;
import vip.qfq.component.loader.QfqAdLoaderImpl;
import vip.qfq.component.view.QfqBannerAdView;
import vip.qufenqian.common.ad.AdManager;
import vip.qufenqian.common.ad.FullScreenAdCallbackAdapter;
import vip.qufenqian.common.ad.FullScreenVideoLoader;
import vip.qufenqian.crayfish.callback.DualActionListener;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.DateUtil;
import vip.qufenqian.crayfish.util.SpUtil;

/** The app's ad glue over the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdGlueTest {

    /**
     * Each call builds a fresh activity taken through create, start and resume, so the helpers get
     * a resumed host.
     */
    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static boolean hasAd(FrameLayout container) {
        // An ad counts as shown only when it is the container's single child and is tagged "AD". A
        // leftover extra view fails the check.
        return container.getChildCount() == 1 && "AD".equals(container.getChildAt(0).getTag());
    }

    @Test
    public void adLoaderUtilFeedsInteractsRewardsAndSplashes() {
        AppCompatActivity activity = activity();
        FrameLayout container = new FrameLayout(activity);
        List<String> events = new ArrayList<>();
        // Five ads are started in a row. None reports until the looper runs, so all of them share
        // the single run(3000) below.
        QfqAdLoaderUtil.loadFeed(activity, container, "feed_code", new QfqFeedAdAdapter() {
            @Override
            public void onAdShow() {
                events.add("feed shown");
            }
        });
        QfqAdLoaderUtil.loadInteractionAd(activity, 0, "pop_code", false, new com.evtaza.sdk.tool.InteractionAdLoader.InteractionAdListener() {
            public void onAdShow() {
                events.add("interaction shown");
            }

            public void onAdClicked() {
            }

            public void onError(int code, String message) {
                events.add("interaction error");
            }

            public void onDismiss() {
                events.add("interaction closed");
            }
        });
        QfqAdLoaderUtil.loadRewardedVideo(activity, "video_code", rewarded -> events.add("video " + rewarded));
        // An empty code still calls back, with false; the list expects "no code false".
        QfqAdLoaderUtil.loadRewardedVideo(activity, "", rewarded -> events.add("no code " + rewarded));
        QfqAdLoaderUtil.loadSplash(activity, new FrameLayout(activity), "splash_code", new AdLoader.SplashAdCallback() {
            public void onError() {
                events.add("splash error");
            }

            public void onClick() {
            }

            public void onClose() {
                events.add("splash closed");
            }
        });
        // Three seconds of looper time must cover the slowest of the five ads. A shorter run
        // leaves some of the expected events missing.
        run(3000);
        assertTrue(hasAd(container));
        assertTrue(events.containsAll(List.of("feed shown", "interaction shown", "interaction closed",
                "video true", "no code false", "splash closed")));
        // containsAll cannot detect an extra event, so this checks separately that the interaction
        // ad never reported an error.
        assertFalse(events.contains("interaction error"));
    }

    @Test
    public void videoWithDialogAndPopWindowShowTheirDialogsFirst() {
        AppCompatActivity activity = activity();
        List<String> events = new ArrayList<>();
        // The dialog message is expected to start with the prefix, count and unit joined together:
        // "今日还可领取" + 3 + "次" gives "今日还可领取3次".
        QfqAdLoaderUtil.loadVideoWithDialog(activity, 1, "try_code", "今日还可领取", 3, "次", rewarded -> events.add("video " + rewarded));
        run(100);
        AlertDialog pre = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(pre).getMessage().toString().startsWith("今日还可领取3次"));
        // No video has played yet: it waits for the dialog to be confirmed.
        assertTrue(events.isEmpty());
        pre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2000);
        assertEquals(List.of("video true"), events);

        // The title becomes the dialog title, and a reward count of 50 makes the message start
        // with "50 金币".
        QfqPopWindowModel model = new QfqPopWindowModel().setTitle("恭喜获得").setRewardCount(50).setTopBtnMultiple(1);
        QfqAdLoaderUtil.loadPopWindow(activity, "welcome", model, events::add);
        run(100);
        AlertDialog pop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜获得", shadowOf(pop).getTitle().toString());
        assertTrue(shadowOf(pop).getMessage().toString().startsWith("50 金币"));
        pop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        // Only the last event is checked, because the list still holds "video true" from above.
        assertEquals("click-double", events.get(events.size() - 1));
    }

    @Test
    public void adShowerDrivesSplashAndFeed() {
        AppCompatActivity activity = activity();
        List<String> events = new ArrayList<>();
        FrameLayout splash = new FrameLayout(activity);
        AdShower.showSplashAd(activity, "splash_code", splash, new DualActionListener() {
            public void onFirstAction() {
                events.add("shown");
            }

            public void onSecondAction() {
                events.add("done");
            }
        });
        FrameLayout feed = new FrameLayout(activity);
        // The feed container starts GONE; the test then expects the shower to make it VISIBLE once
        // its ad arrives.
        feed.setVisibility(View.GONE);
        AdShower.showFeedAd(activity, "feed_code", feed);
        run(3000);
        // Exact order: the splash reports being shown before it reports being done.
        assertEquals(List.of("shown", "done"), events);
        assertTrue(hasAd(feed));
        assertEquals(View.VISIBLE, feed.getVisibility());
    }

    @Test
    public void adDialogHelperPopsPlaysAndShowsTheExitOfferOncePerDay() {
        AppCompatActivity activity = activity();
        List<String> events = new ArrayList<>();
        AdDialogHelper.loadAd(activity, "video_code", ok -> events.add("video " + ok));
        AdDialogHelper.loadInterstitialAd(activity, "full_code", ok -> events.add("interstitial " + ok));
        run(2000);
        // Both loads must finish within the two seconds of looper time.
        assertTrue(events.containsAll(List.of("video true", "interstitial true")));

        AdDialogHelper.initDialog("pop_code");
        AdDialogHelper.showPopWindow(activity, "pop_code",
                new vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel().setTitle("翻倍").setRewardCount(10), events::add);
        run(100);
        // Tapping the negative button reports an empty string, which is checked as the last event.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals("", events.get(events.size() - 1));

        // The first exit dialog of the day stores today's date, formatted yyyy-MM-dd, under
        // "showExitVideo". The second call finds that date and shows the plain "确定要退出吗？" dialog
        // instead.
        AdDialogHelper.showExitDialog(activity, 4, () -> events.add("exit video"));
        assertEquals(DateUtil.formatNow("yyyy-MM-dd"), SpUtil.getString(activity, "showExitVideo"));
        AdDialogHelper.showExitDialog(activity, 4, () -> events.add("exit video again"));
        AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(fallback).getMessage().toString());
    }

    @Test
    public void fullScreenAdRunsInItsActivityWithinTheDailyCap() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        FullScreenAdCallbackAdapter callback = new FullScreenAdCallbackAdapter() {
            @Override
            public void onAdShow() {
                events.add("shown");
            }

            @Override
            public void onAdClose() {
                events.add("closed");
            }

            @Override
            public void onFinish() {
                events.add("refused");
            }
        };
        // Opening with the application context starts FullScreenVideoLoader. Robolectric only
        // records the started intent, so the test builds the activity from that intent itself.
        AdManager.getInstance().openFullScreenAd(app, "install", "full_code", callback);
        run(600);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenVideoLoader.class.getName(), intent.getComponent().getClassName());
        ActivityController<FullScreenVideoLoader> loader = Robolectric.buildActivity(FullScreenVideoLoader.class, intent).setup();
        run(1500);
        assertEquals(List.of("shown", "closed"), events);
        // After the ad closes, the loader activity finishes itself.
        assertTrue(loader.get().isFinishing());

        // The daily counter key is the prefix plus today's date. Setting it to the rule's maximum
        // puts today's count at the cap, so the next load is refused through onFinish.
        String key = "SHOW_FULL_SCREEN_TIMES_" + DateUtil.formatNow("yyyy-MM-dd");
        SpUtil.putInt(app, key, AdManager.getInstance().getAdRule(app).showFullScreenMaxTimes);
        AdManager.getInstance().loadFullScreenVideo(activity(), "full_code", callback);
        run(1500);
        assertEquals("refused", events.get(events.size() - 1));
    }

    @Test
    public void bannerReloadsOnItsIntervalAndLoaderImplServesTheCommonModule() {
        // The controller is kept so the test can pause the activity later.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        List<Boolean> shows = new ArrayList<>();
        QfqBannerAdView banner = new QfqBannerAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(vip.qfq.component.R.attr.qfq_banner_ad_code, "banner_code").build());
        banner.setCallback(shows::add);
        // The test expects one reload per 1000 ms. Shows counted at 500 ms gain exactly one more
        // by 1500 ms.
        banner.loadBanner(1000);
        run(500);
        int shown = shows.size();
        assertTrue(shown > 0 && !shows.contains(false));
        run(1000);
        assertEquals(shown + 1, shows.size());
        // Paused, it stops reloading.
        controller.pause();
        // Three more seconds while paused add no shows.
        run(3000);
        assertEquals(shown + 1, shows.size());

        List<String> events = new ArrayList<>();
        FrameLayout container = new FrameLayout(activity);
        // The same feed and video ads, reached through the common AdLoader interface; the feed is
        // expected to report before the video.
        new QfqAdLoaderImpl().loadFeed(activity, container, "feed_code", new AdLoader.FeedAdCallback() {
            public void onAdShow() {
                events.add("feed");
            }

            public void onAdError(int code, String message) {
                events.add("error");
            }
        });
        new QfqAdLoaderImpl().loadVideo(activity, 0, "video_code", rewarded -> events.add("video " + rewarded));
        run(2000);
        assertEquals(List.of("feed", "video true"), events);
        assertNotNull(container.getChildAt(0));
    }
}
