/*
 * Runs the check-in red-packet screen: it shows the top possible amount from the stored home
 * setting, then asks for a reward video either 1.5 s after opening or on a tap, whichever comes
 * first. A successful video posts the check-in, sends a statistics event and shows the reward
 * dialog through the shared DialogManager; every other outcome shows a toast where there is one
 * and closes the activity. The handler and the videoRequested flag together make sure only one
 * video request is made per screen, and onDestroy clears pending work and releases the dialog
 * manager.
 */
package vip.qfq.component.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.DialogManager;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.HttpClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiqu.sdklibrary.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.R;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.storage.QfqHomeSettingModel;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.StatusBarUtil;

public class QfqCheckInPacketDialog extends AppCompatActivity {
    /**
     * Holds the delayed automatic video start, so a tap and onDestroy can cancel it.
     */
    private Handler handler = new Handler();
    private DialogManager dialogManager;
    private boolean videoRequested;

    /**
     * Created lazily on the first reward dialog, which is why onDestroy releases it only when it
     * is non-null.
     */
    public DialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = BrowserLauncher.getDialogManager();
        }
        return dialogManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the transparent status bar is in place when the window
        // is set up.
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfq_check_in_packet);

        // Null until QfqHomeSetting has loaded the check-in settings; without them there is
        // nothing to show, so the screen closes at once.
        QfqHomeSettingModel setting = QfqUserManager.getInstance().getHomeSetting().getValue();
        if (setting == null) {
            finish();
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int checkinKeepDays = setting.getCheckinKeepDays();
        // The amount follows the kept check-in days: 2 gives 3, 6 gives 6, and any other value
        // gives 1.
        if (checkinKeepDays == 2) {
            builder.append("最高3元");
        } else if (checkinKeepDays == 6) {
            builder.append("最高6元");
        } else {
            builder.append("最高1元");
        }
        // Characters 0 and 1 are the prefix and index 3 is the unit, so the range 2 to 3 enlarges
        // only the single digit, e.g. the "3" in "最高3元", by 1.8 times.
        builder.setSpan(new RelativeSizeSpan(1.8f), 2, 3, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(builder);

        findViewById(R.id.iv_open).setOnClickListener(v -> {
            // Cancels the pending automatic start so the tap is the only request.
            handler.removeCallbacksAndMessages(null);
            loadVideo();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        QfqCheckInPacketDialog activity = QfqCheckInPacketDialog.this;
        // Starts the video by itself after 1500 ms when the user has not tapped.
        handler.postDelayed(() -> {
            activity.loadVideo();
        }, 1500);
    }

    /**
     * 加载视频
     */
    private void loadVideo() {
        // One video per screen: a tap after the automatic start, or a second tap, asks for none.
        if (videoRequested) {
            return;
        }
        videoRequested = true;
        String adCode = "checkin_RP_reward";
        // The callback decides the outcome: only a successful video leads to the check-in request,
        // and a failed one closes the screen without a reward.
        QfqAdLoaderUtil.loadVideo(QfqCheckInPacketDialog.this, 4, adCode, success -> {
            if (success) {
                postReward();
            } else {
                finish();
            }
        });
    }

    private void postReward() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends check-in type 1 as the request body.
            jsonObject.put("checkinType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POSTs to Home/Checkin on the home API; both callbacks end by closing the activity or by
        // handing closing to the reward dialog.
        AdSwitch.getHttpClient().postRequest(ApiAddress.getQfqHomeApi(), "Home/Checkin", jsonObject, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // A missing status throws JSONException, which shows the generic failure
                        // toast and closes.
                        int status = response.getInt("status");
                        if (status == 0) {
                            JSONObject model = response.getJSONObject("model");
                            model.optInt("multiple");
                            // Missing coin reads as 0, and sendStatistics then leaves out the coin
                            // field.
                            int coin = model.optInt("coin");

                            sendStatistics(coin, "签到成功");

                            // ext is required here: if it is absent, the statistics have already
                            // been sent, but the failure toast is shown and no dialog appears.
                            JSONObject ext = response.getJSONObject("ext");
                            double cash = ext.optDouble("cash");

                            // Combines ext's coin with the cash value, e.g. coin 100 and cash 0.01
                            // give "100≈0.01元".
                            String coinDesc = ext.getInt("coin") + "≈" + cash + "元";

                            // The dialog configuration is built as a JSON string with the earned
                            // coin as rewardCount and the text above as coinDesc; closing the
                            // dialog closes this activity.
                            getDialogManager().show(QfqCheckInPacketDialog.this, 0, "{\"iconUrl\":\"\",\"title\":\"获得奖励\",\"hasReward\":1,\"desc\":\"\",\"rewardCount\":\"+" + coin + "\",\"rewardUnit\":\"金币\",\"adCode\":\"checkin_multiple_feed\",\"adType\":0,\"coinDesc\":\"" + coinDesc + "\",\"channel\":\"\",\"noIntercept\":0,\"taskId\":\"\",\"actionId\":\"\",\"text1\":\"\",\"text2\":\"\",\"text3\":\"\",\"bottomButtonInfo\":null,\"closeButton\":{\"visible\":1,\"time\":3,\"data\":\"inherit\"},\"extraButton\":null}", new DialogManager.DialogListener() {
                                @Override
                                public void onDialogClose() {
                                    finish();
                                }

                                @Override
                                public void onDialogButtonClick(String tag, String data) {

                                }
                            });
                            // The reward dialog closes the activity when it closes.
                            return;
                        } else {
                            // A missing msg throws and ends in the catch block below; an empty one
                            // falls back to the generic message.
                            String msg = response.getString("msg");
                            if (TextUtils.isEmpty(msg)) msg = "签到失败，请稍后再试";
                            ToastUtil.showToast(QfqCheckInPacketDialog.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(QfqCheckInPacketDialog.this, "签到失败，请稍后再试");
                    }
                }
                // Runs after every response but a shown reward, including a null one.
                finish();
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                // Network or server errors get the generic toast and close the screen.
                ToastUtil.showToast(QfqCheckInPacketDialog.this, "签到失败，请稍后再试");
                finish();
            }
        });
    }

    /**
     * Sends one checkinWindows event; a zero coin count and an empty event name are left out of
     * it.
     */
    private void sendStatistics(int coin, String event) {
        StatisticsEvent statisticsEvent = StatisticsEvent.create("checkinWindows");
        if (coin != 0) {
            statisticsEvent.put("checkin_goldearned_number", coin);
        }
        if (!QfqStringUtil.isStringEmpty(event)) {
            statisticsEvent.put("checkin_event", event);
        }
        statisticsEvent.send();
    }

    @Override
    protected void onDestroy() {
        // Clears the pending automatic start so loadVideo is not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (dialogManager != null) {
            dialogManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every close path goes through here, so none of them plays an exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
