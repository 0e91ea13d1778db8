/*
 * Runs AwardManager's reward flows against the server. The first test fetches a time award through
 * the Retrofit service, claims it with its code and multiple, waits for the user's coins to reach
 * 200 and reads the pop-up, then awards the same code again and expects the server's refusal as a
 * toast. The second shows the welcome reward, confirms it, and checks the doubled pop-up and the
 * order of the charge/ requests. dialogAfter idles the main looper for a given time and returns
 * the newest dialog.
 */
package vip.qufenqian.crayfish.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiClient;
import api.ApiConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import testutil.App;
import testutil.ServerTest;
import testutil.Wait;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;

/** Rewards through AwardManager and the app's requesters, against the server. */
@RunWith(RobolectricTestRunner.class)
public class RewardFlowsTest extends ServerTest {
    /**
     * Idles only the main looper for the given time and returns the newest dialog, which may be an
     * older one or null if nothing new appeared.
     */
    private static AlertDialog dialogAfter(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void multipliedRewardIsPaidOnceAndShown() {
        // Both tests wait for login first, since the token and user info they read come from it.
        App.awaitLogin();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("token", com.evtaza.sdk.tool.inner.BrowserLauncher.getToken());
        // The Retrofit callback hands the model over through the AtomicReference, which the wait
        // polls until it is set.
        AtomicReference<TimeAwardInfo> award = new AtomicReference<>();
        ApiClient.getInstance().getDrService().getTimeAward(params).enqueue(new Callback<DrBaseDataModel<TimeAwardInfo>>() {
            public void onResponse(Call<DrBaseDataModel<TimeAwardInfo>> call, Response<DrBaseDataModel<TimeAwardInfo>> response) {
                award.set(response.body().model);
            }

            public void onFailure(Call<DrBaseDataModel<TimeAwardInfo>> call, Throwable t) {
            }
        });
        Wait.until(() -> award.get() != null);
        assertTrue(award.get().result);

        // initDialog runs before each claim or showAward, with the same key that call uses.
        AdDialogHelper.initDialog("walk");
        AwardManager.getInstance().claim(activity, "walk", ApiConfig.getApiHost(), award.get().code, award.get().multiple);
        // 200 coins after claiming; the pop-up below shows 200 plus 200 / multiple = 100, which
        // gives 300.
        Wait.until(() -> UserManager.getInstance().getUserInfo().coin == 200);
        // The pop-up shows money (base x multiple) plus money / multiple: 200 + 100.
        assertTrue(shadowOf(dialogAfter(100)).getMessage().toString().startsWith("300 金币"));

        // The same code again: the server's refusal is toasted.
        ShadowToast.reset();
        AwardManager.getInstance().award(activity, "walk", ApiConfig.getApiHost(), award.get().code, award.get().multiple);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("奖励已领取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeRewardPopsUpThenDoublesAfterTheVideo() {
        App.awaitLogin();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdDialogHelper.initDialog("welcome");
        AwardManager.getInstance().showAward(activity, "welcome", vip.qfq.component.user.ApiAddress.getQfqDataApi());
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新人红包", shadowOf(welcome).getTitle().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rewarded video plays, then the doubled reward: 3000 + the 3000 the server adds.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != welcome);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("6000 金币"));
        // Filtered by prefix and kept in request order, so the list proves the home, welcome and
        // doubling calls happened in that sequence.
        assertEquals(List.of("charge/home", "charge/welcome", "charge/multipledo"),
                server.requests.stream().filter(p -> p.startsWith("charge/")).collect(java.util.stream.Collectors.toList()));
    }
}
