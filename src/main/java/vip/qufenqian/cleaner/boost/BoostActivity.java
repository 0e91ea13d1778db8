/*
 * Shows the memory-boost result. The released byte count from ScanManager is split into a number
 * and a unit, a feed ad is loaded, and two looping ripple animations run 800 ms apart. While this
 * screen is alive it sets ScanRamActivity.sActive to 1, the flag ScanRamActivity checks before
 * opening. onDestroy stops the ripples before clearing that flag.
 */
package vip.qufenqian.cleaner.boost;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import vip.qufenqian.cleaner.util.FileUtils;
import vip.qufenqian.cleaner.scan.ScanManager;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.promo.AdShower;
import vip.qufenqian.netflowlibrary.R;

/**
 * 清理内存成功
 */
public class BoostActivity extends BaseActivity {

    /**
     * Ring view that grows and fades in a loop; it is shown when its animation starts.
     */
    private View ripple1;
    private AnimationSet ripple1Anim;
    private View ripple2;
    private AnimationSet ripple2Anim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flow is marked busy for the whole life of this screen.
        ScanRamActivity.sActive = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_boost);
        setupToolbar("手机加速", null, 0, true, R.id.root);
        initViews();
    }

    protected void initViews() {
        loadAd();
        ripple1 = findViewById(R.id.ripple1);
        ripple2 = findViewById(R.id.ripple2);
        long ram = ScanManager.getInstance().getReleasedBytes();
        // The formatted size is split on spaces. The two TextViews are filled only when this gives
        // exactly a value and a unit; any other shape leaves the layout's text.
        String[] vals = FileUtils.formatSize(ram).split(" ");
        if (vals.length == 2) {
            ((TextView) findViewById(R.id.tv_value)).setText(vals[0]);
            ((TextView) findViewById(R.id.tv_value_unit)).setText(vals[1]);
        }
        startRipples();
    }


    private void loadAd() {
        // The weak reference is read at once while `this` is still strongly held, so `activity` is
        // this activity.
        AppCompatActivity activity = new WeakReference<>(this).get();
        ViewGroup adContainer = findViewById(R.id.ad_container);
        AdShower.showFeedAd(activity, "cleaner_ram_feed", adContainer);
    }


    /**
     * 波纹动画
     */
    public void startRipples() {
        // Each ring gets its own set, so the two can be offset and cancelled separately.
        ripple1Anim = createRippleSet();
        ripple1Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ripple1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ripple1.startAnimation(ripple1Anim);
        ripple2Anim = createRippleSet();
        // The 800 ms delay on a 3000 ms cycle keeps the second ring trailing the first, so the two
        // never pulse together.
        ripple2Anim.setStartOffset(800);
        ripple2Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The delayed start may fire after the screen has begun closing, so the view is
                // only touched while it is still active.
                if (!isFinishing() && !isDestroyed()) {
                    ripple2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ripple2.startAnimation(ripple2Anim);
    }


    private AnimationSet createRippleSet() {
        // Scales from nothing to three times the view size, pivoting on its centre.
        ScaleAnimation animation = new ScaleAnimation(0f, 3f, 0f, 3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        animation.setRepeatMode(ScaleAnimation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        // Uses the same 3000 ms duration, restart mode and infinite repeat as the scale, so the
        // fade and the growth stay in step each cycle.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.5f, 0.0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatMode(ScaleAnimation.RESTART);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        AnimationSet aniSet = new AnimationSet(true);
        aniSet.addAnimation(animation);
        aniSet.addAnimation(alphaAnimation);
        return aniSet;
    }


    /**
     * Each field is null-checked because this can run before startRipples has created the sets or
     * found the views.
     */
    public void stopRipples() {
        if (ripple1Anim != null) {
            // cancel stops the set, and clearAnimation then detaches it from its view.
            ripple1Anim.cancel();
        }
        if (ripple2Anim != null) {
            ripple2Anim.cancel();
        }
        if (ripple1 != null) {
            ripple1.clearAnimation();
        }
        if (ripple2 != null) {
            ripple2.clearAnimation();
        }
    }

    @Override
    protected int getMainThemeColor() {
        return getResources().getColor(R.color.cleaner_color_blue_02BEFF);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The infinite animations are stopped before teardown so they do not keep running.
        stopRipples();
        super.onDestroy();
        // Cleared last, so a new boost flow cannot start while this screen is still being
        // destroyed.
        ScanRamActivity.sActive = 0;
    }


}
