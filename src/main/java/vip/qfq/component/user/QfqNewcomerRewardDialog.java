/*
 * Shows the newcomer reward and passes it back to the launching activity. It reads the home
 * setting, records in preferences whether this is the first time the dialog is shown, sends a
 * statistics event, loads a feed ad and shows the reward either in yuan or in coins. A tap, or a
 * 3-second countdown when automatic collection is on, returns the amount and unit as the activity
 * result and closes the dialog. The back key does nothing, so the dialog closes only through that
 * path or through missing settings.
 */
package vip.qfq.component.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Locale;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.R;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqFeedAdAdapter;
import vip.qfq.component.storage.QfqHomeSettingModel;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.StatusBarUtil;

public class QfqNewcomerRewardDialog extends AppCompatActivity {
    /**
     * Preference flag that defaults to true, so only the very first display reads true; later ones
     * read false.
     */
    private static final String FIRST_KEY = "is_first_show_newcomer_reward_dialog";

    private TextView tvAction;
    private ViewGroup adContainer;
    private QfqHomeSettingModel setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfq_newcomer_reward);

        // Without settings there is no reward to show, so the dialog closes without an animation.
        setting = QfqUserManager.getInstance().getHomeSetting().getValue();
        if (setting == null) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // Reads the flag before clearing it, and isFirstShow is set before the first statistics
        // call, which reads it.
        boolean isFirst = QfqPreferencesUtil.getBoolean(this, FIRST_KEY, true);
        if (isFirst) {
            QfqPreferencesUtil.putBoolean(this, FIRST_KEY, false);
        }
        this.isFirstShow = isFirst;
        onStatistics(setting.getFirstReward(), "新人礼弹窗展示");

        adContainer = findViewById(R.id.ad_container);
        // The ad width is the screen width minus 38 dp on each side, e.g. 1080 px at density 3
        // gives 1080 - 228 = 852 px.
        int width = QfqDensityUtil.getScreenWidth(this) - QfqDensityUtil.dip2px(this, 38 * 2);
        QfqAdLoaderUtil.loadFeed(this, adContainer, width, 0, "np_feed", new QfqFeedAdAdapter() {
            @Override
            public void onAdShow() {
                super.onAdShow();
                // The white background is applied only once an ad is actually shown.
                adContainer.setBackgroundResource(R.drawable.qfq_shape_dialog_white_bg);
            }
        });

        TextView tvContent = findViewById(R.id.tv_content);
        int reward = setting.getFirstReward();
        float count;
        String unit;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Amounts above 10000 are shown in yuan with one decimal, e.g. 25000 becomes "2.5元";
        // exactly 10000 stays "10000金币". The unit is drawn at half size in both cases.
        if (reward > 10000) {
            count = reward / 10000.f;
            unit = "元";

            builder.append(String.format(Locale.getDefault(),
                    "%.1f", count))
                    .append(unit, new RelativeSizeSpan(0.5f), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            count = reward;
            unit = "金币";
            builder.append(String.format(Locale.getDefault(),
                    "%d", (int) count))
                    .append(unit, new RelativeSizeSpan(0.5f), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvContent.setText(builder);

        tvAction = findViewById(R.id.tv_action);
        // A manual tap uses the same path as the countdown, which clears any countdown still
        // running.
        findViewById(R.id.ll_action).setOnClickListener(v -> {
            loadVideo(false, count, unit);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Without automatic collection the button waits for a tap, and no countdown runs.
        if (setting.isAutoGetVideo()) {
            countdown(count, unit, 3);
        }
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Drives the one-second countdown steps; loadVideo clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Counts down recursively: 3 shows "(3s)", then 2 and 1 one second apart, and 0 resets the
     * label and collects the reward automatically.
     */
    private void countdown(float reward, String unit, int second) {
        if (second == 0) {
            tvAction.setText("领 取 奖 励");
            loadVideo(true, reward, unit);
        } else {
            tvAction.setText(String.format(Locale.getDefault(), "领 取 奖 励(%ds)", second));

            handler.postDelayed(() -> {
                countdown(reward, unit, second - 1);
            }, 1000);
        }
    }

    private void loadVideo(boolean isCountdown, float reward, String unit) {
        // stop a running countdown so the result is not delivered twice
        handler.removeCallbacksAndMessages(null);
        // The event name tells an automatic collection from a tap.
        onStatistics(setting.getFirstReward(), isCountdown ? "按钮自动点击触发" : "新人礼按钮点击");

        // Nothing is loaded here. The result goes straight back to the caller, which pays the
        // welcome reward, and the dialog closes.
        Intent intent = new Intent();
        // count is stored as a float extra, so the caller reads it as a float even in the coin
        // case.
        intent.putExtra("count", reward);
        intent.putExtra("unit", unit);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Set once in onCreate and sent with every npWindows event from this screen.
     */
    private boolean isFirstShow;

    /**
     * Each call sends one event carrying the reward, the first-show flag and the event name.
     */
    private void onStatistics(int reward, String event) {
        StatisticsEvent.create("npWindows")
                .put("gold_number", reward)
                .put("first_time", isFirstShow)
                .put("np_event", event)
                .send();
    }
}
