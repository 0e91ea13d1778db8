/*
 * Shows a short reward screen that closes itself. The reward text arrives as the "data" extra, and
 * a second line shows the user's coin balance with a coin icon and its approximate cash value. A
 * background image then turns half a circle, and the listener finishes the activity when that
 * single rotation ends. Back presses are ignored in the meantime.
 */
package vip.qufenqian.crayfish.function.overlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import vip.qfq.component.user.QfqUserManager;
import vip.qfq.component.util.StatusBarUtil;
import vip.qufenqian.redpacket.R;

public class VideoRewardTempActivity extends AppCompatActivity {

    public static void start(Activity context, CharSequence reward) {
        if (context != null && !context.isFinishing()) {
            Intent intent = new Intent(context, VideoRewardTempActivity.class);
            intent.putExtra("data", reward);
            context.startActivity(intent);
        }
    }

    private RotateAnimation rotateAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reward_temp);

        //Intent
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        //奖励信息
        ((TextView) findViewById(R.id.tv_reward))
                .setText(intent.getCharSequenceExtra("data"));

        //金豆数量信息
        TextView totalRewardTv = findViewById(R.id.tv_total_reward);
        // The trailing space separates the label from the icon that follows.
        SpannableStringBuilder spannable = new SpannableStringBuilder("我的现金豆 ");
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_small_coin);
        if (null != drawable) {
            // An ImageSpan draws nothing useful without bounds; intrinsic size keeps the icon at
            // its natural size. If the drawable cannot be loaded, the icon is skipped and only
            // text follows.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The single space is the character the icon is drawn in place of.
            spannable.append(" ", imageSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int coin = QfqUserManager.getInstance().getCoin();
        // Converts at 10000 coins per yuan with two decimals, so 12345 coins gives " 12345≈1.23元".
        // The float cast keeps the fraction that integer division would drop.
        spannable.append(String.format(Locale.getDefault(), " %d≈%.2f元", coin, (float) coin / 10000));
        totalRewardTv.setText(spannable);

        //金币旋转动画
        View coinBg = findViewById(R.id.iv_big_coin_bg);
        // With no repeat count set, this runs once: half a turn about the image centre over 2000
        // ms.
        rotateAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(2000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the rotation is what closes this screen; no user action is needed.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coinBg.startAnimation(rotateAnim);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for a missing intent.
        if (null != rotateAnim) {
            rotateAnim.cancel();
        }
        super.onDestroy();
    }


    /**
     * Back is swallowed, so the screen stays until the rotation ends.
     */
    @Override
    public void onBackPressed() {
        // Nothing
    }
}
