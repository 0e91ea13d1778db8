/*
 * Runs a timed signal-boost sequence. It lists check groups with rows that spin, ticks the rows
 * off one by one every 500 ms, and counts a score up to a random 95–99. When the count ends it
 * opens NetflowFakeEnhancedSignalSuccessActivity with that score. If the last run was recorded
 * less than 5 minutes ago, it skips straight to the result page with no score. The Back key is
 * ignored throughout, and onDestroy cancels the animator and any posted steps.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.NetworkUtil;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.netflowlibrary.R;

/**
 * 信号增强过程页
 */
public class NetflowFakeEnhancedSignalActivity extends BaseActivity {

    private Handler handler;
    private Runnable progressRunnable;
    private ValueAnimator animator;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_fake_enhanced_signal);

        // This key is written by NetflowFakeEnhancedSignalSuccessActivity after an ad loads; a
        // missing value of 0 always lets the sequence run.
        long lastFakeEnhancedSignalTime = SpUtil.getLong(getApplicationContext(), "LAST_FAKE_ENHANCED_SIGNAL_TIME", 0L);
        // 5分钟之内不再执行优化
        if ((System.currentTimeMillis() - lastFakeEnhancedSignalTime) < 5 * 60 * 1000L) {
            jumpToResult(0);
            // Returning early leaves handler and animator null, and onDestroy checks both for
            // null.
            return;
        }
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        List<ImageView> animationImageList = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        // nextInt(5) gives 0 to 4, so the score is 95 to 99.
        int resultScore = new Random().nextInt(5) + 95;
        TextView infoTextView = findViewById(R.id.infoTv);
        TextView statusTextView = findViewById(R.id.statusTv);
        TextView tipTextView = findViewById(R.id.tipTv);
        ImageView animationImageView = findViewById(R.id.animIv);
        statusTextView.setText("信号增强中");
        tipTextView.setText("增强过程中请勿做其他操作");
        animationImageView.setImageResource(R.drawable.netflow_icon_fake_enhanced_signal_start);

        int networkType = NetworkUtil.getNetworkType(getApplicationContext());
        // A network type of 4 is treated as WiFi, which adds the extra four-row group before the
        // network group.
        boolean enabledWifi = networkType == 4;
        List<String> titles = new ArrayList<>();
        List<String[]> items = new ArrayList<>();
        if (enabledWifi) {
            titles.add("WiFi检测");
            items.add(new String[]{"优化WiFi连接引擎",
                    "优化无线网络多线程线路",
                    "过滤钓鱼WiFi",
                    "优化WiFi内存，减少网络丢包"});
        }

        titles.add("网络优化");
        items.add(new String[]{"优化WiFi /3G /4G", "智能调整WAN模式", "优化主机/ DNS域服务器"});
        // Counts every row: 4 + 3 = 7 with WiFi, 3 without.
        int totalCount = 0;
        for (String[] item : items) {
            totalCount += item.length;
        }
        animator = ValueAnimator.ofInt(0, resultScore);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        // Runs 500 ms per row, 3500 ms for 7 rows. The row timer also ticks every 500 ms, so the
        // last row finishes at 500 × 7 = 3500 ms, when the count ends.
        animator.setDuration(totalCount * 500);
        animator.addUpdateListener(animation -> updateScoreText(infoTextView, animation));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // cancel() in onDestroy also ends the animator, so this guard stops a jump to the
                // result page from an activity that is closing.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                cancelViewAnimation(animationImageView);
                jumpToResult(resultScore);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The main icon starts spinning when the count starts, and it is stopped in
                // onAnimationEnd.
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_enhanced_signal_rotate_anim);
                animationImageView.startAnimation(anim);
            }
        });

        LinearLayout root = findViewById(R.id.root);
        // One 1dp full-width LayoutParams is shared by every thin divider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                QfqDensityUtil.dip2px(getApplicationContext(), 1));
        for (int index = 0; index < titles.size(); index++) {
            String[] contents = items.get(index);
            // Inflating with a null parent drops the layout params from the XML root, and addView
            // then gives the row default params.
            View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.netflow_layout_fake_enhanced_signal_title, null);
            TextView titleTv = titleView.findViewById(R.id.titleTv);
            TextView infoTv = titleView.findViewById(R.id.infoTv);
            titleTv.setText(titles.get(index));
            // Shows the row count of the group, such as 4 followed by 项.
            infoTv.setText(contents.length + "项");
            root.addView(titleView, root.getChildCount());
            View divider = new View(getApplicationContext());
            divider.setBackgroundColor(0xFFE6E6E6);
            divider.setLayoutParams(params);
            root.addView(divider);
            for (int i = 0; i < contents.length; i++) {
                View item = LayoutInflater.from(getApplicationContext()).inflate(R.layout.netflow_layout_fake_enhanced_signal_item, null);
                TextView itemTitle = item.findViewById(R.id.titleTv);
                itemTitle.setText(contents[i]);
                ImageView imageView = item.findViewById(R.id.animIv);
                imageView.setImageResource(R.drawable.netflow_icon_fake_enhanced_signal_item_loading);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_enhanced_signal_rotate_anim);
                imageView.startAnimation(animation);
                // Icons are added in on-screen order, so finishItem ticks rows off from top to
                // bottom.
                animationImageList.add(imageView);
                root.addView(item, root.getChildCount());
                View dividerB = new View(getApplicationContext());
                dividerB.setBackgroundColor(0xFFE6E6E6);

                root.addView(dividerB, params);
            }

            // A 10dp light band separates each group from the next.
            View line = new View(getApplicationContext());
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    QfqDensityUtil.dip2px(getApplicationContext(), 10));
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(0xFFEFEFEF);
            root.addView(line, root.getChildCount());
        }
        animator.start();

        // One Runnable is kept so finishItem can post it again for each row.
        progressRunnable = () -> finishItem(animationImageList, 500);
        handler.postDelayed(progressRunnable, 500);
        StatisticsEvent.create("wifi_boost_w")
                .put("boost_even_w", "增强过程页展示")
                .put("is_protect_w", false)
                .report();
    }

    private static void updateScoreText(TextView infoTextView, ValueAnimator animation) {
        infoTextView.setText(String.valueOf((int) animation.getAnimatedValue()));
    }

    /**
     * Uses the shared currentIndex to stop one spinner, show the finished icon, and post itself
     * again until every row is done. The list is never empty, because the network group always
     * adds 3 rows.
     */
    private void finishItem(List<ImageView> animationImageList, int delay) {
        ImageView animationImageView = animationImageList.get(currentIndex);
        cancelViewAnimation(animationImageView);
        animationImageView.setImageResource(R.drawable.netflow_icon_fake_enhanced_signal_item_finish);
        currentIndex++;
        if (currentIndex < animationImageList.size()) {
            handler.postDelayed(progressRunnable, delay);
        }
    }

    /**
     * Passes on all incoming extras, including the from extra the result page reads, and adds
     * score only when it is above 0.
     */
    private void jumpToResult(int score) {
        Intent intent = new Intent(getApplicationContext(), NetflowFakeEnhancedSignalSuccessActivity.class);
        if (null != getIntent().getExtras()) {
            intent.putExtras(getIntent().getExtras());
        }
        if (score > 0) {
            intent.putExtra("score", score);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    /**
     * Left empty so that Back does nothing while the sequence runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling also fires onAnimationEnd, which the finishing check there turns into a
        // no-op.
        if (null != animator) {
            animator.cancel();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
