/*
 * Shows a full-screen reward screen. The caller passes a reward text as the "data" extra; onCreate
 * loads a feed ad into the container, shows the text and starts an endless spin of the background
 * image. Back presses are ignored, so the close view is the only way out, and onDestroy stops the
 * rotation.
 */
package vip.qufenqian.crayfish.function.overlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqFeedAdAdapter;
import vip.qfq.component.util.StatusBarUtil;
import vip.qufenqian.redpacket.R;

public class VideoRewardActivity extends AppCompatActivity {


    /**
     * Does nothing when the caller is null or already finishing, so no activity is started from a
     * dying context.
     */
    public static void start(Activity context, CharSequence reward) {
        if (context != null && !context.isFinishing()) {
            Intent intent = new Intent(context, VideoRewardActivity.class);
            intent.putExtra("data", reward);
            context.startActivity(intent);
        }
    }

    private ViewGroup adContainer;
    private RotateAnimation rotateAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reward);

        //Intent
        Intent intent = getIntent();
        // Without an intent there is no reward text to show, so the screen closes at once.
        if (null == intent) {
            finish();
            return;
        }

        //广告
        adContainer = findViewById(vip.qfq.common.my.R.id.ad_container);
        // The container gets its white rounded background only when an ad is actually shown; until
        // then it keeps the layout's own background.
        QfqAdLoaderUtil.loadFeed(this, adContainer, "", new QfqFeedAdAdapter() {
            @Override
            public void onAdShow() {
                super.onAdShow();
                adContainer.setBackgroundResource(R.drawable.shape_round_rectangle_white);
            }
        });

        //奖励信息
        ((TextView) findViewById(R.id.tv_reward))
                .setText(intent.getCharSequenceExtra("data"));

        View goldenBeanBg = findViewById(R.id.iv_golden_bean_bg);
        // The pivot at half the view's own width and height spins the image about its centre; one
        // full turn takes 3000 ms and repeats at constant speed.
        rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(3000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        goldenBeanBg.startAnimation(rotateAnim);

        findViewById(R.id.tv_close).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDestroy() {
        // rotateAnim is still null when onCreate returned early for a missing intent, hence the
        // check.
        if (null != rotateAnim) {
            rotateAnim.cancel();
        }
        super.onDestroy();
    }

    /**
     * Leaving out super swallows the back key, so the screen can only be left through the close
     * view.
     */
    @Override
    public void onBackPressed() {
        // Nothing
    }
}
