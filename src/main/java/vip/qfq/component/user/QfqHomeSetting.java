/*
 * Loads the check-in settings from the home API, publishes them through homeSettingModel for the
 * reward dialogs to read, and chooses which popup, if any, to launch from the caller's activity.
 * The newcomer dialog takes precedence over the check-in dialog, and at most one of them is
 * launched per refresh. When no newcomer dialog is launched, or the user is not logged in, or the
 * request fails, hasShowWelcomeMode on QfqUserManager is set to true.
 */
package vip.qfq.component.user;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.storage.QfqHomeSettingModel;
import vip.qfq.component.util.QfqStringUtil;

/**
 * 首页设置
 */
public class QfqHomeSetting {
    // 新人弹窗展示
    private long lastOpenNewcomerTime;
    /**
     * Both dialogs read this in onCreate and close if it is still null, so it is set before either
     * is launched.
     */
    public MutableLiveData<QfqHomeSettingModel> homeSettingModel = new MutableLiveData<>();

    /**
     * requestCode is passed on so the caller's onActivityResult receives the dialog's result, e.g.
     * count and unit from the newcomer dialog.
     */
    public void refreshSetting(Activity activity, int requestCode) {
        // Logged-out users skip the request and go straight to the welcome state.
        if (!AdSwitch.getHttpClient().isLogin()) {
            QfqUserManager.getInstance().hasShowWelcomeMode.setValue(true);
            return;
        }
        AdSwitch.getHttpClient().request(ApiAddress.getQfqHomeApi(), "Home/GetCheckinSetting", null, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Records whether the newcomer dialog was launched; it both blocks the check-in
                // dialog and holds back the welcome flag.
                boolean show = false;
                if (response != null) {
                    Log.i("QfqHomeSetting", response.toString());
                    JSONObject model = null;
                    try {
                        // A non-zero status or a parse error leaves model null, so nothing is
                        // published and only the welcome flag is set.
                        int status = response.getInt("status");
                        if (status == 0) {
                            model = response.getJSONObject("model");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (model != null) {
                        QfqHomeSettingModel qfqHomeSettingModel = QfqStringUtil.fromJson(model.toString(), QfqHomeSettingModel.class);
                        if (qfqHomeSettingModel != null) {
                            homeSettingModel.setValue(qfqHomeSettingModel);

                            // Popups are launched only into a live activity; the setting is still
                            // published when the activity is null or finishing.
                            if (activity != null && !activity.isFinishing()) {
                                // 10 * 60 * 1000 = 600000 ms, so the newcomer dialog opens at most
                                // once per ten minutes; the timestamp starts at 0, so the first
                                // refresh passes.
                                if (qfqHomeSettingModel.getFirstStatus() == 1
                                        && System.currentTimeMillis() - lastOpenNewcomerTime > 10 * 60 * 1000) {
                                    Intent intent = new Intent(activity, QfqNewcomerRewardDialog.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    activity.startActivityForResult(intent, requestCode);
                                    lastOpenNewcomerTime = System.currentTimeMillis();
                                    show = true;
                                }
                                // The check-in dialog needs a countdown of exactly 0 and at least
                                // one remaining check-in, and opens only when the newcomer dialog
                                // did not.
                                if (qfqHomeSettingModel.getCheckinCountdown() == 0
                                        && qfqHomeSettingModel.getCheckinRemain() > 0
                                        && !show) {
                                    // 展示签到红包弹窗
                                    Intent intent = new Intent(activity, QfqCheckInDialog.class);
                                    intent.putExtra("isLatestData", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }
                        }
                    }
                }
                // Also runs when the check-in dialog was launched or the response was null; only a
                // launched newcomer dialog holds the flag back.
                if (!show) {
                    // 欢迎页显示
                    QfqUserManager.getInstance().hasShowWelcomeMode.setValue(true);
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                Log.e("QfqHomeSetting", "error:" + errorMsg);
                // 欢迎页显示
                QfqUserManager.getInstance().hasShowWelcomeMode.setValue(true);
            }
        });
    }
}
