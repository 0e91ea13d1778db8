/*
 * Runs ordered tests against the shared server. NAME_ASCENDING makes a_ run before b_, and b_
 * depends on the SDK state that a_ leaves, waiting until isSdkInitSuccess holds. The class setup
 * enables remote config and revokes the app's id before any test. As a result, the app's own SDK
 * start is refused, and a_ must lift the revocation before retrying.
 */
package vip.qfq.component.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.evtaza.sdk.tool.DataManager;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.NetworkCallbacks;
import com.evtaza.sdk.tool.model.QfqTemplate;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.ServerTest;
import testutil.Wait;
import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.manager.QfqComponentManager;
import vip.qfq.component.navigation.QfqModuleManager;
import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.component.storage.QfqWithdrawListModel;
import vip.qfq.component.user.ApiAddress;
import vip.qfq.component.user.QfqUserManager;

/** The SDK (in order: the refusal comes from the app's own first start)'s start, login, balance, update check, statistics and template against the server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkFoundationTest extends ServerTest {
    @BeforeClass
    public static void setUpServer() {
        // Checked later through AdSwitch.useRemoteConfig.
        server.config.addProperty("remoteConfig", true);
        // The backend has withdrawn the app's id: the app's own start is refused.
        server.revokedAppIds.add("YOUR_APP_ID");
    }

    @Test
    public void a_sdkStartRefusedThenActivatesLogsInAndServesItsData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> results = new ArrayList<>();

        // The app started the SDK itself (MyApplication); the refusal reaches every callback.
        QfqManager.getInstance().addCallback(results::add);
        // The callback is added after the app's start has begun, yet it still hears the refusal;
        // the wait is for exactly one result.
        Wait.until(() -> results.size() == 1);
        assertEquals(false, results.get(0));
        assertFalse(QfqManager.getInstance().isSdkInitSuccess());

        // Once the backend accepts the app again, a retry activates and logs in: the user is
        // stored and the callbacks hear true.
        server.revokedAppIds.clear();
        QfqManager.getInstance().initSdk(app);
        // A second result arrives for the retry, and it must be true.
        Wait.until(() -> results.size() == 2);
        assertTrue(results.get(1));
        assertNotNull(QfqUserManager.getInstance().getQfqUserInfo());
        assertTrue(QfqUserManager.getInstance().getQfqUserInfo().isNewMember);

        // The template and switches come from the activation reply.
        assertTrue(AdSwitch.getInstance().useRemoteConfig());
        QfqTemplate template = QfqModuleManager.getInstance().getTemplate(app);
        assertEquals("native_netflow_accelerate",
                template.getBottomNavigationList().getList().get(0).get("name"));

        // Statistics reach the server with their params.
        StatisticsEvent.create("unit_event").put("k", "v").send();
        // Other statistics may reach the server too, so both the wait and the lookup match by
        // event name rather than by position.
        Wait.until(() -> server.events.stream().anyMatch(e -> "unit_event".equals(e.get("event").getAsString())));
        JsonObject params = server.events.stream().filter(e -> "unit_event".equals(e.get("event").getAsString()))
                .findFirst().get().getAsJsonObject("params");
        assertEquals("v", params.get("k").getAsString());

        // A reward the server credits shows in the balance refreshMoney publishes.
        List<JSONObject> welcome = new ArrayList<>();
        // The list only signals that the reply came. Errors are ignored, so a failed post shows up
        // as the wait below timing out.
        DataManager.getRequester().post(ApiAddress.getQfqDataApi(), "charge/welcome", null, new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                welcome.add(response);
            }

            @Override
            public void onErrorResponse(String msg) {
            }
        });
        Wait.until(() -> !welcome.isEmpty());
        QfqUserManager.getInstance().refreshMoney();
        // Both the coin count and the withdraw model are waited for, because the assertions below
        // read each of them.
        Wait.until(() -> QfqUserManager.getInstance().getCoin() == 3000
                && QfqUserManager.getInstance().getWithdraw().model != null);
        QfqBaseDataModel<QfqWithdrawListModel> withdraw = QfqUserManager.getInstance().getWithdraw();
        // The expected figures are 0.3 cash, 3000 coins today and 4 list entries. Cash is a
        // double, so it is compared with a 1e-9 tolerance.
        assertEquals(0.3, withdraw.ext.getCash(), 1e-9);
        assertEquals(3000, withdraw.ext.getToday());
        assertEquals(4, withdraw.model.list.size());
    }

    @Test
    public void b_updateCheckSaysCurrentOrOffersTheNewApk() {
        Application app = RuntimeEnvironment.getApplication();
        // Relies on a_ having started the SDK in this same JVM.
        Wait.until(() -> QfqManager.getInstance().isSdkInitSuccess());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With no new APK on the server, the check only shows a toast naming the current version,
        // 1.0.0.
        server.latestApk = "";
        QfqComponentManager.getQfqAllGroupApiManager().checkAppUpdate(activity, true);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本1.0.0", ShadowToast.getTextOfLatestToast());

        // With an APK URL and a higher version, the check shows a dialog titled with the new
        // version instead.
        server.latestApk = "http://127.0.0.1/app-2.0.0.apk";
        server.latestVersion = "2.0.0";
        QfqComponentManager.getQfqAllGroupApiManager().checkAppUpdate(activity, true);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 2.0.0", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }
}
