/*
 * Runs the memory-boost sequence. onCreate refuses to open if any of three static flags shows
 * another cleaning screen. Otherwise it claims sActive, asks ScanManager to estimate releasable
 * RAM and builds the views. initViews counts the shown amount up over five to seven seconds, then
 * tells the scan view to finish. The scan view reports numbered steps to onScanStep: step 3 marks
 * the scan done, step 4 starts the smoke, rocket and count-down, and step 5 plays the exit. When
 * the rocket's exit ends, SuccessActivity opens, either at once or, when ads are enabled, after a
 * waiting panel and an interstitial ad.
 */
package vip.qufenqian.cleaner.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtaza.sdk.tool.inner.AdSwitch;

import java.lang.ref.WeakReference;
import java.util.Random;

import vip.qufenqian.cleaner.SuccessActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.cleaner.scan.ScanManager;
import vip.qufenqian.cleaner.views.ScanView;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.format.SizeFormatter;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.netflowlibrary.R;

public class ScanRamActivity extends BaseActivity {
    private ScanView scanView;
    private TextView statusText;
    private TextView valueText;
    private TextView valueUnitText;
    private ValueAnimator scanAnimator;
    private ImageView smogView;
    private AnimationDrawable smogAnimation;
    private ImageView rocketView;
    private View scanContent;
    private Animation translateOutAnim;
    private Animation scaleZoomAnim;
    private Handler mainHandler;
    /**
     * Released bytes captured in initViews; the waiting panel shows this figure.
     */
    private long usedMemory;
    /**
     * Only used to add up to 2000 ms of jitter to the scan duration.
     */
    private Random random = new Random();
    /**
     * Holds 1 while this screen or BoostActivity is alive; any cleaning screen checks it before
     * opening.
     */
    public static int sActive = 0;
    private boolean refused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ScanRamActivity.sActive != 0
                || JunkActivity.flowState != 0
                || SuccessActivity.sVisibleFlag != 0) {
            // Another cleaner flow is open: this instance closes and leaves its flags alone.
            refused = true;
            finish();
            // super.onCreate must still run even for a refused instance, since Android rejects an
            // activity whose onCreate skips it.
            super.onCreate(savedInstanceState);
            return;
        }
        sActive = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_scan_ram);
        mainHandler = new Handler(Looper.getMainLooper());
        // Runs before initViews because initViews reads the released bytes this estimate produces.
        ScanManager.getInstance().estimateRamRelease(getApplicationContext());
        initViews();
    }

    protected void initViews() {

        scanView = findViewById(R.id.scan_view);
        smogView = findViewById(R.id.anim_smog);
        rocketView = findViewById(R.id.iv_rocket);
        scanContent = findViewById(R.id.scan_content);
        statusText = findViewById(R.id.tv_status);
        valueText = findViewById(R.id.tv_value);
        valueUnitText = findViewById(R.id.tv_value_unit);
        // The smoke ImageView's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        smogAnimation = (AnimationDrawable) smogView.getDrawable();
        statusText.setText("正在扫描");

        // The scan view drives the rest of the sequence through this callback; onScanStep acts
        // only on steps 3, 4 and 5.
        scanView.setOnScanCallback(this::onScanStep);

        ScanManager.getInstance().startTask(this, null);

        ActivityManager.MemoryInfo memoryInfo = ScanManager.getInstance().getMemoryInfo(this);
        usedMemory = ScanManager.getInstance().getReleasedBytes();
        float startValue = 0;
        // Stored as a fraction of total memory. For example, 512 MiB released of 4 GiB total gives
        // 0.125, and updateMemoryText multiplies back by totalMem, so the text counts up to 512
        // MiB.
        float endValue = usedMemory * 1f / memoryInfo.totalMem;

        scanAnimator = ValueAnimator.ofFloat(startValue, endValue);
        scanAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        // Gives a duration between 5000 and 6999 ms.
        scanAnimator.setDuration(5000 + random.nextInt(2000));
        scanAnimator.addUpdateListener(updated -> updateMemoryText(memoryInfo, updated));
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the count-up ends, the scan view is told to finish; it then reports the
                // later steps.
                scanView.finishScan();
            }
        });
        scanAnimator.start();
        // Saves the time of this boost under LAST_SPEED_UP in shared preferences.
        SpUtil.putLong(this, "LAST_SPEED_UP", System.currentTimeMillis());
    }


    private void onScanStep(int scanAt) {
        if (scanAt == 3) {
            statusText.setText("扫描完毕");
        }
        if (scanAt == 4) {
            startBoost();
        }
        if (scanAt == 5) {
            playExitAnimation();
        }
    }


    private void updateMemoryText(ActivityManager.MemoryInfo memoryInfo, ValueAnimator updated) {
        float animatedValue = (float) updated.getAnimatedValue();
        // Turns the animated fraction back into bytes, from 0 up to the released amount.
        long value = (long) (memoryInfo.totalMem * animatedValue);
        String[] values = SizeFormatter.formatSizeWithUnit(value).split(" ");
        if (values.length == 2) {
            valueText.setText(values[0]);
            valueUnitText.setText(values[1]);
        }
    }

    /**
     * Step 4 reuses the scanAnimator field, so the count-up must be stopped before the new
     * animator replaces it.
     */
    private void startBoost() {
        statusText.setText("正在加速");
        smogView.setVisibility(View.VISIBLE);
        rocketView.setVisibility(View.VISIBLE);
        if (smogAnimation != null) {
            smogAnimation.start();
        }
        if (scanAnimator != null) {
            scanAnimator.cancel();
            // Removing the update listeners keeps the old animator from writing into the same text
            // views as the count-down.
            scanAnimator.removeAllUpdateListeners();
        }
        // Runs from 1 to 0 over 3000 ms, so the shown amount falls from the full released bytes to
        // zero.
        scanAnimator = ValueAnimator.ofFloat(1F, 0f);
        scanAnimator.setDuration(3000);
        scanAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        scanAnimator.addUpdateListener(updated -> updateCleanText(updated));
        scanAnimator.start();
    }

    private void updateCleanText(ValueAnimator updated) {
        float animatedValue = (float) updated.getAnimatedValue();
        // The released bytes are read fresh on every frame rather than taken from usedMemory.
        long rams = ScanManager.getInstance().getReleasedBytes();
        long value = (long) (animatedValue * rams);
        String[] valuesStr = SizeFormatter.formatSizeWithUnit(value).split(" ");
        if (valuesStr.length == 2) {
            valueText.setText(valuesStr[0]);
            valueUnitText.setText(valuesStr[1]);
        }
    }


    private void playExitAnimation() {
        smogView.setVisibility(View.GONE);
        // Created only once, so later calls reuse it rather than attaching a second listener.
        if (translateOutAnim == null) {
            translateOutAnim = AnimationUtils.loadAnimation(this, R.anim.cleaner_translate_out);
            translateOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        if (!AdSwitch.getInstance().isEnabled()) {
                            // With ads switched off, the success screen opens at once; start()
                            // also finishes this screen.
                            SuccessActivity.start(ScanRamActivity.this, "手机加速", "加速完成", "#02BEFF", "#018AFF", "cleaner_ram_feed");
                        } else {
                            ViewStub waitingPnl = findViewById(R.id.waitingPnl);
                            // Inflating replaces the stub with the waiting panel, which shows the
                            // freed amount and a notice.
                            View waitView = waitingPnl.inflate();
                            ((TextView) waitView.findViewById(R.id.titleTv)).setText(SizeFormatter.formatSizeWithUnit(usedMemory));
                            ((TextView) waitView.findViewById(R.id.contentTv)).setText("共释放资源");
                            ((TextView) waitView.findViewById(R.id.descTv)).setText("将为您播放网络测试视频");
                            View rippleView = findViewById(R.id.ripple1);
                            // The first ring starts at once; the second follows 500 ms later and
                            // becomes visible when it starts.
                            rippleView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cleaner_ripple_anim));
                            Animation ripple2Anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cleaner_ripple_anim);
                            ripple2Anim.setStartOffset(500);
                            ripple2Anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (!isFinishing() && !isDestroyed()) {
                                        findViewById(R.id.ripple2).setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            findViewById(R.id.ripple2).startAnimation(ripple2Anim);

                            // `this` here is the animation listener, so the delayed call runs its
                            // private loadFullAd after the panel has shown for 1.5 s.
                            mainHandler.postDelayed(this::loadFullAd, 1500);
                        }
                    } catch (Exception e) {
                        // Any failure in this chain is only logged, which leaves the user on this
                        // screen.
                        Log.e("iws",e.toString());
                    }
                }

                private void loadFullAd() {
                    Activity activity = new WeakReference<Activity>(ScanRamActivity.this).get();
                    // The weak reference is read at once, so the ad helper receives this activity.
                    AdDialogHelper.loadInterstitialAd(activity, "cleaner_ram_full", this::onFullAdResult);
                }

                private void onFullAdResult(boolean isOk) {
                    // isOk is ignored, so the success screen opens whether or not the ad showed.
                    SuccessActivity.start(ScanRamActivity.this, "手机加速", "加速完成", "#02BEFF", "#018AFF", "cleaner_ram_feed");
                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // The rocket slides out, and the end of this animation triggers the listener above.
        rocketView.startAnimation(translateOutAnim);

        if (scaleZoomAnim == null) {
            scaleZoomAnim = AnimationUtils.loadAnimation(this, R.anim.cleaner_scale_zoom_out);
        }
        // The scan content zooms out at the same time as the rocket leaves.
        scanContent.startAnimation(scaleZoomAnim);
    }


    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }


    @Override
    protected void onDestroy() {
        // Cleared first, so a new cleaning flow may start once this screen is being destroyed. A
        // refused instance leaves the running flow's flag alone.
        if (!refused) {
            sActive = 0;
        }
        // The smoke animation is stopped only if it is running.
        if (smogAnimation != null && smogAnimation.isRunning()) {
            smogAnimation.stop();
        }
        if (translateOutAnim != null) {
            translateOutAnim.cancel();
        }
        if (scaleZoomAnim != null) {
            scaleZoomAnim.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed so the user cannot leave mid-sequence; the flow ends only by
            // opening SuccessActivity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
