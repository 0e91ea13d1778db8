/*
 * Shows a message passed in the "data" extra over a background image that turns one full circle in
 * two seconds, then closes itself when the turn ends. The animation is kept in a field so
 * onDestroy can cancel it if the activity goes away first.
 */
package vip.qfq.component.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import vip.qfq.component.R;
import vip.qfq.component.util.StatusBarUtil;

public class VideoRewardTempActivity extends AppCompatActivity {
    private RotateAnimation rotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the layout set below is drawn with a transparent status
        // bar.
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_video_reward);

        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getStringExtra("data");
            ((TextView) findViewById(R.id.tv_content)).setText(data);
        }

        // Pivots at half the view's own width and height, so the image spins around its center
        // from 0 to 360 degrees.
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closing is driven by the animation's end, so the screen lasts as long as the
                // 2000 ms duration.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.iv_anim_bg).startAnimation(rotate);
    }

    @Override
    protected void onDestroy() {
        if (rotate != null) {
            rotate.cancel();
        }
        super.onDestroy();
    }
}
