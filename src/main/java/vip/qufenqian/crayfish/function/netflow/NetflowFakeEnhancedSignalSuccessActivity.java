/*
 * Shows the signal-boost result page. The score comes from the intent, or from the saved score
 * when the intent has none. The result dialog is posted at 2 s and the ad at 4 s. Back does
 * nothing until an ad callback sets canExit, which also dismisses the dialog. Showing the ad saves
 * the score, and a loaded ad records the time that NetflowFakeEnhancedSignalActivity checks for
 * its 5-minute skip.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vip.qfq.common.StatisticsEvent;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import vip.qufenqian.netflowlibrary.R;

/**
 * 信号增强结果页
 */
public class NetflowFakeEnhancedSignalSuccessActivity extends BaseActivity {
    private Handler handler;
    private int score;
    private boolean canExit;
    private ConnectWifiDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_fake_enhanced_signal_result);

        setupToolbar("", null, 0, true, 0);
        handler = new Handler(Looper.getMainLooper());
        score = getIntent().getIntExtra("score", 0);
        // No score in the intent means the previous page skipped the sequence, and this is
        // reported as is_protect_w.
        boolean isProtected = score <= 0;
        if (score <= 0) {
            score = SpUtil.getInt(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_SCORE");
        }
        ImageView animationImageView = findViewById(R.id.animIv);
        TextView statusTextView = findViewById(R.id.statusTv);
        TextView tipTextView = findViewById(R.id.tipTv);

        animationImageView.setImageResource(R.drawable.netflow_icon_fake_enhanced_signal_finish);
        statusTextView.setText("信号增强完成");
        tipTextView.setText(String.format("您目前的信号评分%s分", score));
        AdShower.showFeedAd(this, "wifi_boost_feed", findViewById(R.id.ad_container));
        // The dialog is posted for 2 s and the ad for 4 s, so the dialog exists before either ad
        // callback dismisses it.
        handler.postDelayed(this::onDelayedFinish, 4000);
        handler.postDelayed(this::showResultDialog, 2000);
        StatisticsEvent.create("wifi_boost_w")
                .put("boost_even_w", "增强结果页展示")
                .put("is_protect_w", isProtected)
                .report();
    }

    /**
     * Runs 4 s after creation and only starts the ad flow.
     */
    private void onDelayedFinish() {
        showAd();
    }

    /**
     * The dialog cannot be cancelled; only an ad callback dismisses it.
     */
    private void showResultDialog() {
        dialog = new ConnectWifiDialog(this, R.layout.netflow_dialog_fake_enhanced_signal_result, R.style.QfqDialogTranslucentTheme);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // canExit becomes true only after an ad callback, so Back does nothing before that.
        if (canExit) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getMainThemeColor() {
        return 0;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    private void showAd() {
        // Saving the score here gives a later skipped run, which passes no score, something to
        // show.
        SpUtil.putInt(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_SCORE", score);
        // With no from extra a reward ad is loaded; otherwise an interstitial is loaded.
        if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            AdDialogHelper.loadAd(this, "wifi_boost_reward", this::onRewardAdClosed);
        } else {
            AdDialogHelper.loadInterstitialAd(this, "wifi_plus_full", this::onFullAdClosed);
        }
    }

    private void onFullAdClosed(boolean loaded) {
        // The time is stored only when an ad loaded, so a failed ad does not start the 5-minute
        // skip window.
        if (loaded) {
            SpUtil.putLong(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_TIME", System.currentTimeMillis());
        }
        canExit = true;
        dialog.dismiss();
    }

    /**
     * Behaves the same as onFullAdClosed: records the time only if the ad loaded, then allows exit
     * and closes the dialog.
     */
    private void onRewardAdClosed(boolean loaded) {
        if (loaded) {
            SpUtil.putLong(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_TIME", System.currentTimeMillis());
        }
        canExit = true;
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Removing pending posts keeps the dialog and ad from appearing after the activity is
        // gone.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != dialog) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
