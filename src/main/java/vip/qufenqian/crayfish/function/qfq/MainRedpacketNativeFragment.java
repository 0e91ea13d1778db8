/*
 * Drives a native red-packet home tab with five parts: a shake-to-win countdown, a three-packet
 * shuffle game, a clock-in carve-up panel, reward badges and server-driven banners.
 * requestIndexData loads the page state and feeds the countdown fields and game flags. Two Handler
 * runnables tick the shake and carve-up timers once a second, and a third chains the shuffle
 * animations. The shuffle game moves through idle, shuffling, waiting-for-a-tap and opening states
 * held in canFind and clickEnabled, with findCount and findLimitReached taken from the server.
 * initViews must run before any runnable is posted, because it creates them; the shake sensor is
 * registered on show and released on pause and destroy.
 */
package vip.qufenqian.crayfish.function.qfq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.ApiClient;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.SdkCallbacks;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import api.ApiConfig;
import api.ServiceFactory;

import vip.qfq.common.my.R;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.util.QfqWebUtil;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.redpacket.BannerModel;
import vip.qufenqian.crayfish.entities.redpacket.ClockinModel;
import vip.qufenqian.crayfish.entities.redpacket.FindHongBaoModel;
import vip.qufenqian.crayfish.entities.redpacket.RedpacketIndexModel;
import vip.qufenqian.crayfish.entities.redpacket.RedpacketMultipleModel;
import vip.qufenqian.crayfish.entities.redpacket.WeekSigninModel;
import vip.qufenqian.crayfish.function.base_abstract.BaseDrNativeFragment;
import vip.qufenqian.crayfish.promo.AwardManager;
import vip.qufenqian.crayfish.webbridge.TabSelectEvent;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.DateUtil;
import vip.qufenqian.crayfish.util.ImageLoader;
import vip.qufenqian.crayfish.util.JsonMapUtil;
import vip.qufenqian.crayfish.util.RetrofitCallback;
import vip.qufenqian.crayfish.util.ShakeDetector;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.util.WebLauncher;
import vip.qufenqian.crayfish.view.RedPacketRainView;

@SuppressWarnings("unchecked")
@SensorsDataFragmentTitle(title = "MainRedpacketNativeFragment")
public class MainRedpacketNativeFragment extends BaseDrNativeFragment {
    public static final String TAG = "vip.qufenqian.crayfish.function.qfq.MainRedpacketNativeFragment";
    /**
     * When true, the next visible onResume or onHiddenChanged reloads the index data. The carve-up
     * clicks set it so the page reloads when the fragment is resumed after that web page.
     */
    private boolean needRefresh = true;
    // 剩余秒
    private long shakeSeconds = 5 * 60;
    /**
     * Seconds left before the joined carve-up clock-in, taken from finishsecond.
     * tickCarveupCountdown counts it down and reloads the index once it drops below zero.
     */
    private long carveupSeconds;
    private TextView shakeTv;
    private TextView findRedpacketTv;
    /**
     * Each runnable is posted to the base class handler. They stay null until initRunnables runs,
     * so anything posting them must run after requestWithdraw.
     */
    private Runnable shakeRunnable;
    private Runnable carveupRunnable;
    private Runnable shuffleRunnable;
    private Animation translateReverseAnim;
    private Animation translateReverse2Anim;
    private Animation shakeRotateAnim;
    private Vibrator vibrator;
    private ImageView firstRedpacketIv;
    private ImageView secondRedpacketIv;
    private ImageView thirdRedpacketIv;
    private ShakeDetector shakeDetector;
    
    /**
     * Consecutive misses dismissed without watching an ad. On the sixth dismissal, when the count
     * is already 5, an ad is loaded and the count goes back to 0.
     */
    private int missCount = 0;
    /**
     * Packets in their current slot order during a shuffle. Both requestWithdraw and
     * resetFindRedpackets restore the first, second, third order, so index 1 is always
     * secondRedpacketIv whenever prepareFind runs.
     */
    private ImageView[] redpacketViews = new ImageView[3];
    /**
     * Server's count of finds, used to set the shuffle length in prepareFind and to make every
     * sixth find show an ad first.
     */
    private int findCount;
    /**
     * True while the game is idle and a new round may start. prepareFind clears it, and only
     * resetFindRedpackets or requestWithdraw set it again.
     */
    private boolean canFind = false;
    /**
     * Set when the server's find-packet data is missing or marked stopped. While true, the button
     * and every packet tap only show the daily-limit toast.
     */
    private boolean findLimitReached = false;
    /**
     * True between the end of the last swap and a packet tap, and set again by
     * onFindRewardWatched. A tap opens a packet only while this is true.
     */
    private boolean clickEnabled = false;
    /**
     * Swaps left in the current round, decremented at the end of each swap animation.
     */
    private int shuffleCount;
    /**
     * Milliseconds per swap, chosen so all swaps together take about three seconds.
     */
    private long shuffleDuration;
    /**
     * Last swapped pair stored as "i,j", used to keep the same pair from being swapped twice in a
     * row; it is empty before the first swap.
     */
    private String lastShuffle = "";

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MainRedpacketNativeFragment newInstance() {
        Bundle args = new Bundle();
        MainRedpacketNativeFragment fragment = new MainRedpacketNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the coin balance, followed by "≈" and the cash amount in 元 only when the ad switch is
     * enabled. For example, 5000 coins and 0.5 cash give "5000≈0.5元".
     */
    @Override
    protected void onExtUpdated(QfqExtModel ext) {
        TextView tv = getViewById(R.id.moneyTv);
        tv.setText(ext.getCoin() + (AdSwitch.getInstance().isEnabled() ? "≈" + ext.getCash() + "元" : ""));
    }

    /**
     * requestWithdraw binds the views and runnables first, because bindClickListeners and the
     * first shakeRunnable post both need those fields. The shake detector is built once, and its
     * listener asks for a shake only while the fragment is visible. register is called on every
     * initViews and again from refreshIfNeeded.
     */
    @Override
    public void initViews() {
        AdDialogHelper.initDialog(getPageName());
        requestWithdraw();
        bindClickListeners();
        // Starts the shake countdown from the local 300-second default until the index response
        // resynchronises it.
        handler.post(shakeRunnable);
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector(getAppContext());
            shakeDetector.setListener(() -> {
                if (isVisible()) {
                    requestShakeData();
                }
            });
        }
        shakeDetector.register();
    }

    /**
     * Caches the views used by the timers and the find game, and wires the two banner images to
     * tab-switch events. It then loads the animations and runnables, and puts the game in the idle
     * state with the packets in their original order.
     */
    private void requestWithdraw() {
        vibrator = (Vibrator) getActivity().getSystemService("vibrator");
        shakeTv = getViewById(vip.qufenqian.redpacket.R.id.shakeTv);
        firstRedpacketIv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketIv1);
        secondRedpacketIv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketIv2);
        thirdRedpacketIv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketIv3);
        findRedpacketTv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketTv);

        // The draw bubble is shown and made clickable only when the running app's package name
        // matches this one.
        if ("vip.qufenqian.redpacket".equals(getAppContext().getPackageName())) {
            ImageView drawRedpacketIv = getViewById(vip.qufenqian.redpacket.R.id.drawPacketIv);
            ImageLoader.loadImageResource(getAppContext(), drawRedpacketIv, vip.qufenqian.redpacket.R.drawable.home_draw_redpacket_bubble);
            drawRedpacketIv.setVisibility(View.VISIBLE);
            ViewClicks.throttleClick(drawRedpacketIv, view -> EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_draw_packet)));
        }

        ImageView drawRedpacketAdIv = getViewById(vip.qufenqian.redpacket.R.id.bannnerLeft);
        ImageView walkAdIv = getViewById(vip.qufenqian.redpacket.R.id.bannnerRight);
        ImageLoader.loadImageWithCache(getActivity(), vip.qufenqian.redpacket.R.drawable.redpacket_banner_main_newyear_draw_repacket, drawRedpacketAdIv);
        ImageLoader.loadImageWithCache(getActivity(), vip.qufenqian.redpacket.R.drawable.redpacket_banner_main_newyear_walk, walkAdIv);
        ViewClicks.throttleClick(drawRedpacketAdIv, view -> EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_draw_packet)));
        ViewClicks.throttleClick(walkAdIv, view -> EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_walk)));

        updateWithdrawVisibility();
        initSwipeLayout();
        loadAnimations();
        // Must run before initViews posts shakeRunnable, which would otherwise still be null.
        initRunnables();

        // Restores slot order so that index 1 is the packet prepareFind gives the coin image.
        redpacketViews = new ImageView[]{firstRedpacketIv, secondRedpacketIv, thirdRedpacketIv};
        canFind = true;

        ImageView iMainOpen = getViewById(vip.qufenqian.redpacket.R.id.openRedpacketAnimIv);
        ImageLoader.loadImageWithCache(getActivity(), vip.qufenqian.redpacket.R.drawable.redpacket_anim_main_newyear_open, iMainOpen);
    }

    /**
     * Hides the withdraw button whenever the ad switch is off, matching the cash text shown in
     * onExtUpdated.
     */
    private void updateWithdrawVisibility() {
        boolean cashDisabled = !AdSwitch.getInstance().isEnabled();
        getViewById(R.id.withdrawBtn).setVisibility(cashDisabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void loadData() {
        requestIndexData();
    }

    /**
     * Every listener goes through ViewClicks.throttleClick. The three packets share
     * onRedpacketOpened, and only the second is flagged as holding the coin.
     */
    private void bindClickListeners() {
        ViewClicks.throttleClick(shakeTv, view -> onShakeTvClick(view));
        ViewClicks.throttleClick(getViewById(R.id.withdrawBtn), view -> QfqWebUtil.toWithdraw(getActivity()));
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.moneyPnl), view -> QfqWebUtil.toWithdraw(getActivity()));
        // The video reward is fetched with category 2, and only after the ad reports a true
        // result. The timed reward below uses category 1 and needs no ad. These are the same
        // category ids that setRewardVisible and onAwardCompleted use.
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.videoRewardTv), view -> AdDialogHelper.loadAd(getActivity(), "task_reward", result -> {
            if (result) {
                fetchTimeAward(2, "default_feed", "task_reward");
            }
        }));
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.signRewardTv), view -> fetchTimeAward(1, "timespan_feed", "timespan_reward"));
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.carveupBtnTv), view -> onCarveupBtnClick(view));
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.carveupPnl), view -> onCarveupPanelClick(view));
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.findRedpacketBtn), view -> onFindRedpacketClick(view));
        ViewClicks.throttleClick(firstRedpacketIv, view -> onFirstRedpacketClick(view));
        ViewClicks.throttleClick(secondRedpacketIv, view -> onSecondRedpacketClick(view));
        ViewClicks.throttleClick(thirdRedpacketIv, view -> onThirdRedpacketClick(view));
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.coinminerTv), view -> onCoinMinerClick(view));
    }

    private void onShakeTvClick(Object v) {
        ToastUtil2.showToast(getAppContext(), "摇晃手机抢红包");
    }

    /**
     * Both carve-up entry points open the same clock-in page in the app's own web activity and
     * mark the index for reload on the next resume.
     */
    private void onCarveupBtnClick(Object v) {
        needRefresh = true;
        WebLauncher.openWeb(getActivity(), new MyWebConfig()
                .setUrl(ApiConfig.getQfqWeb3Domain() + "punch/index")
                .setStatusBarColor("#3b6ee3")
                .setUsedSelfActivity());
    }

    private void onCarveupPanelClick(Object v) {
        needRefresh = true;
        WebLauncher.openWeb(getActivity(), new MyWebConfig()
                .setUrl(ApiConfig.getQfqWeb3Domain() + "punch/index")
                .setStatusBarColor("#3b6ee3")
                .setUsedSelfActivity());
    }

    /**
     * Starts a round from the button. When the next find count is a multiple of six, findCount is
     * advanced first and the round starts in the ad callback, whatever result that callback
     * reports. For example, findCount 5 gives 6 % 6 == 0, so that find waits for an ad, while
     * findCount 6 gives 7 and the round starts at once.
     */
    private void onFindRedpacketClick(Object v) {
        if (findLimitReached) {
            ToastUtil2.showToast(getAppContext(), "今日次数已达上限");
            return;
        }
        if (canFind) {
            if ((findCount + 1) % 6 == 0) {
                findCount++;
                AdDialogHelper.loadAd(getActivity(), "findRedpacket_more_reward",
                        ivReward -> prepareFind());
                return;
            }
            prepareFind();
        }
    }

    private void onFirstRedpacketClick(Object v) {
        onRedpacketOpened(firstRedpacketIv, false);
    }

    /**
     * Only the second packet is passed hasCoin true, because prepareFind always gives index 1,
     * which is this view, the coin image.
     */
    private void onSecondRedpacketClick(Object v) {
        onRedpacketOpened(secondRedpacketIv, true);
    }

    private void onThirdRedpacketClick(Object v) {
        onRedpacketOpened(thirdRedpacketIv, false);
    }

    /**
     * Opens the coin miner page with a transparent status bar.
     */
    private void onCoinMinerClick(Object view) {
        WebLauncher.openWeb(getActivity(), new MyWebConfig().setUrl(ApiConfig.getQfqRewardDataHost() + "page/game/coinminer").setStatusBarColor("#00ffffff"));
    }

    /**
     * Loads the two badge animations and the shake wobble once; setRewardVisible and
     * startShakeAnim reuse these instances.
     */
    private void loadAnimations() {
        translateReverseAnim = AnimationUtils.loadAnimation(getAppContext(), vip.qufenqian.redpacket.R.anim.ad_translate_reverse);
        translateReverse2Anim = AnimationUtils.loadAnimation(getAppContext(), vip.qufenqian.redpacket.R.anim.ad_translate_reverse2);
        shakeRotateAnim = AnimationUtils.loadAnimation(getAppContext(), vip.qufenqian.redpacket.R.anim.home_shake_rotate);
    }

    /**
     * Wraps each tick method in a field so the same instance can be posted and later removed
     * through the handler.
     */
    private void initRunnables() {
        shakeRunnable = () -> tickShakeCountdown();

        carveupRunnable = () -> tickCarveupCountdown();

        shuffleRunnable = () -> shuffleRedpackets();
    }

    /**
     * While shakeSeconds is positive, shows the countdown and reposts itself every second. At zero
     * or below it shows the shake label, stops itself and starts the wobble. The decrement after
     * both branches leaves the value negative once the label is shown, which is the state
     * requestShakeData checks. For example, starting at 2, the ticks show 2 and then 1 second,
     * then the label, leaving shakeSeconds at -1.
     */
    private void tickShakeCountdown() {
        if (shakeSeconds <= 0) {
            shakeTv.setText("摇红包");
            handler.removeCallbacks(shakeRunnable);
            startShakeAnim();
        } else {
            shakeTv.setText(DateUtil.formatDuration(shakeSeconds));
            handler.postDelayed(shakeRunnable, 1000);
        }
        --shakeSeconds;
    }

    /**
     * Above 30 minutes the tick neither updates the text nor reposts, so the visible countdown
     * only runs when the index load reports 1800 seconds or less. From 1800 down to 0 it shows the
     * time left each second. Once below zero it restores the join label, reloads the index and
     * stops. For example, finishsecond 90 shows 90 through 0, and the tick at -1 triggers the
     * reload.
     */
    private void tickCarveupCountdown() {
        if (carveupSeconds < 0) {
            TextView carveupBtnTv = getViewById(vip.qufenqian.redpacket.R.id.carveupBtnTv);
            carveupBtnTv.setText("参加瓜分金币");
            requestIndexData();
            handler.removeCallbacks(carveupRunnable);
        } else if (carveupSeconds <= 30 * 60) {
            ((TextView) getViewById(vip.qufenqian.redpacket.R.id.carveupBtnTv)).setText("打卡剩余时间" + DateUtil.formatDuration(carveupSeconds));
            handler.postDelayed(carveupRunnable, 1000);
        }
        --carveupSeconds;
    }

    /**
     * Performs one swap of the shuffle: it picks two different slots, swaps them in redpacketViews
     * and slides their parent layouts past each other over shuffleDuration ms. The end listener
     * either chains the next swap or, after the last one, makes the packets tappable.
     */
    private void shuffleRedpackets() {

        // 定义两个要交换位置的图片的下标
        int index1 = new Random().nextInt(redpacketViews.length); // 生成0到n-1之间的随机数，作为第一个图片的下标
        int index2;

        // Retries until the two slots differ and are not both found in lastShuffle. With three
        // packets, this rules out repeating the previous pair in either order.
        do {
            index2 = new Random().nextInt(redpacketViews.length); // 生成0到n-1之间的随机数，作为第二个图片的下标
        } while (index1 == index2 || (lastShuffle.contains(String.valueOf(index1)) && lastShuffle.contains(String.valueOf(index2)))); // 重复生成直到两个下标不同且不与上次交换的两个下标相同

        // 记录本次交换的两个下标
        lastShuffle = index1 + "," + index2;

        // 获取要交换位置的两个图片对象和它们的父布局
        ImageView imageView1 = redpacketViews[index1];
        ImageView imageView2 = redpacketViews[index2];
        // The parent layouts are moved, not the images, which is why resetFindRedpackets clears
        // the parents' translationX to put them back.
        LinearLayout parentView1 = (LinearLayout) imageView1.getParent();
        LinearLayout parentView2 = (LinearLayout) imageView2.getParent();

        // 交换两个图片在数组中的位置
        redpacketViews[index1] = imageView2;
        // Swapping the array entries keeps each index naming the view that now sits in that slot,
        // so the next swap measures the right parents.
        redpacketViews[index2] = imageView1;

        // 获取两个父布局当前的平移量
        float x1 = parentView1.getTranslationX();
        float x2 = parentView2.getTranslationX();

        // 计算两个图片的位移距离
        float dx = Math.abs(parentView2.getX() - parentView1.getX());
        // dx comes from getX, which includes the current translation, so it is the present
        // distance between the two parents. When index2 is greater than index1, the first parent
        // moves by +dx and the second by -dx; otherwise the signs flip. For example, parents at x
        // 0 and 400 give dx 400, and each moves onto the other's place.
        boolean isLeft = index2 > index1; // 判断移动方向

        // 创建两个图片的位移动画，并设置持续时间为 duration 毫秒
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(parentView1, "translationX", x1, x1 + (isLeft ? dx : -dx)).setDuration(shuffleDuration);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(parentView2, "translationX", x2, x2 + (isLeft ? -dx : dx)).setDuration(shuffleDuration);

        // 将两个动画放到同一个AnimatorSet中，并设置监听器
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops the chain without touching any state once the host activity is finishing
                // or destroyed.
                if (getActivity() != null && (getActivity().isDestroyed() || getActivity().isFinishing())) {
                    return;
                }
                // 减少剩余打乱次数
                shuffleCount--;
                // 如果还有剩余打乱次数，继续打乱
                if (shuffleCount > 0) {
                    handler.post(shuffleRunnable);
                } else {
                    // The "clickable" tag set here is what onRedpacketOpened checks before it
                    // opens a packet.
                    for (int i = 0; i < redpacketViews.length; i++) {
                        // 打乱结束，红包可点击
                        ImageView iv = redpacketViews[i];
                        iv.setTag("clickable");
                        iv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), vip.qufenqian.redpacket.R.anim.ad_scale_reverse));
                    }
                    clickEnabled = true;
                    findRedpacketTv.setText("哪个红包有金币？");
                    handler.removeCallbacks(shuffleRunnable);
                }
            }
        });
        animatorSet.start();

    }

    /**
     * Enables pull-to-refresh and routes it to onSwipeRefresh.
     */
    @Override
    protected void initSwipeLayout() {
        super.initSwipeLayout();
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(this::onSwipeRefresh);
    }

    // 下拉刷新
    private void onSwipeRefresh() {
        // Shows the spinner and reloads; requestIndexData calls finishRefresh on both its success
        // and error paths.
        swipeLayout.measure(0, 0);
        swipeLayout.setRefreshing(true);
        requestIndexData();
    }

    /**
     * Starts the wobble only if the view has no animation yet, so repeated calls from ticks and
     * index loads do not restart it.
     */
    private void startShakeAnim() {
        ImageView shakeIv = getViewById(vip.qufenqian.redpacket.R.id.shakeIv);
        if (shakeIv != null && shakeIv.getAnimation() == null) {
            shakeIv.startAnimation(shakeRotateAnim);
        }
    }

    private void clearShakeAnim() {
        clearViewAnimation(getViewById(vip.qufenqian.redpacket.R.id.shakeIv));
    }

    /**
     * Marks a packet as no longer tappable and stops its scale animation.
     */
    private void resetRedpacket(ImageView v) {
        v.setTag("false");
        clearViewAnimation(v);
    }

    /**
     * Hides the badge for the category that was just awarded.
     */
    @Override
    protected void onAwardCompleted(int categoryId, long money) {
        setRewardVisible(categoryId, false);
    }

    /**
     * Category 2 maps to the video reward badge and 1 to the timed reward badge; other ids are
     * ignored. Showing a badge starts its float animation only if none is running, and hiding it
     * clears the animation.
     */
    private void setRewardVisible(int categoryId, boolean visible) {
        TextView rewardTv = null;
        Animation animation;
        if (categoryId == 2) {
            rewardTv = getViewById(vip.qufenqian.redpacket.R.id.videoRewardTv);
        } else if (categoryId == 1) {
            rewardTv = getViewById(vip.qufenqian.redpacket.R.id.signRewardTv);
        }
        if (rewardTv != null) {
            rewardTv.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (rewardTv.getAnimation() == null) {
                    animation = categoryId == 2 ? translateReverseAnim : translateReverse2Anim;
                    rewardTv.startAnimation(animation);
                }
            } else {
                clearViewAnimation(rewardTv);
            }
        }
    }

    /**
     * Begins a round when idle. It blocks new rounds and taps, darkens the button, and picks the
     * swap count and per-swap time. It then starts each packet's closing frame animation and posts
     * the first swap after 500 ms.
     */
    private void prepareFind() {
        if (!canFind) {
            return;
        }
        canFind = false;
        clickEnabled = false;
        findRedpacketTv.setText("红包准备中..");
        findRedpacketTv.setBackgroundResource(vip.qufenqian.redpacket.R.drawable.home_find_redpacket_btn_dark);
        // The swap count grows with the day's finds: findCount 0 gives 5 swaps, 9 gives 8, 45
        // gives 20, and anything above 45 stays at 20.
        shuffleCount = findCount > 45 ? 20 : 5 + findCount / 3;
        // Integer division keeps the total near three seconds; for example, 8 swaps take 375 ms
        // each and 20 swaps take 150 ms each.
        shuffleDuration = 3000 / shuffleCount;
        for (int i = 0; i < redpacketViews.length; i++) {
            ImageView pv = redpacketViews[i];
            // Index 1 gets the coin image. Because redpacketViews is in its original order here,
            // that is always secondRedpacketIv.
            pv.setImageResource(i == 1 ? vip.qufenqian.redpacket.R.drawable.redpacket_shape_find_redpacket_coin_close_anim : vip.qufenqian.redpacket.R.drawable.redpacket_shape_find_redpacket_empty_close_anim);
            AnimationDrawable drawable = (AnimationDrawable) redpacketViews[i].getDrawable();
            drawable.start();
        }
        handler.postDelayed(shuffleRunnable, 500);
    }

    /**
     * Returns the game to idle. It restores slot order, clears animations, tags and parent
     * translation, and shows each packet's open image with the coin on the second packet. Finally
     * it allows new rounds again.
     */
    private void resetFindRedpackets() {
        clickEnabled = false;
        findRedpacketTv.setText("开始找红包");
        findRedpacketTv.setBackgroundResource(vip.qufenqian.redpacket.R.drawable.home_find_redpacket_btn);
        redpacketViews = new ImageView[]{firstRedpacketIv, secondRedpacketIv, thirdRedpacketIv};
        for (int i = 0; i < redpacketViews.length; i++) {
            ImageView pv = redpacketViews[i];
            clearViewAnimation(pv);
            pv.setTag("");
            LinearLayout parent = (LinearLayout) pv.getParent();
            parent.setTranslationX(0);
            pv.setImageResource(i == 1 ? vip.qufenqian.redpacket.R.drawable.home_find_redpacket_coin_open9 : vip.qufenqian.redpacket.R.drawable.home_find_redpacket_empty_open9);
        }
        canFind = true;
    }

    /**
     * Handles a tap on a packet. With the limit reached it only toasts, and while the game is idle
     * the tap starts a round. After shuffling, only a packet tagged "clickable" opens, and
     * clickEnabled is cleared first so a second tap is ignored.
     */
    private void onRedpacketOpened(ImageView pv, boolean hasCoin) {
        if (findLimitReached) {
            ToastUtil2.showToast(getAppContext(), "今日次数已达上限");
            return;
        }
        if (canFind) {
            prepareFind();
        } else if (clickEnabled) {
            if (!"clickable".equals(pv.getTag())) {
                return;
            }
            clickEnabled = false;
            pv.setImageResource(hasCoin ? vip.qufenqian.redpacket.R.drawable.redpacket_shape_find_redpacket_coin_open_anim : vip.qufenqian.redpacket.R.drawable.redpacket_shape_find_redpacket_empty_open_anim);
            AnimationDrawable drawable = (AnimationDrawable) pv.getDrawable();
            drawable.start();
            if (hasCoin) {
                // A coin win disables all three packets at once and asks for the multiplier reward
                // 400 ms later, while the open animation plays. That request resets the game when
                // it finishes.
                handler.postDelayed(this::requestMultipleReward, 400);
                for (int i = 0; i < redpacketViews.length; i++) {
                    ImageView pv2 = redpacketViews[i];
                    resetRedpacket(pv2);
                }
            } else {
                // A miss disables only the tapped packet, leaving the coin packet tagged
                // "clickable" so that onFindRewardWatched can still open it.
                resetRedpacket(pv);
                handler.postDelayed(this::showNotSelectedPopup, 500);
            }
        }
    }

    private void requestMultipleReward() {
        fetchMultipleInfo();
    }

    /**
     * Shows the miss popup, whose top button offers an ad; the user's choice comes back to
     * onPopupAction.
     */
    private void showNotSelectedPopup() {
        QfqPopWindowModel model = new QfqPopWindowModel()
                .setTitle("很遗憾没选中!")
                .setAdCode("findRedpacket_do_feed")
                .setTopBtnText("我要作弊");

        AdDialogHelper.showPopWindow(getActivity(), getPageName(), model, data -> onPopupAction(model, data));
    }

    /**
     * The top button loads a reward ad. Any other choice counts a miss and resets the game, unless
     * five misses are already counted; in that case an ad is loaded and the count restarts at 0.
     * For example, the sixth consecutive dismissal triggers the ad. In both ad paths the game is
     * not reset here; it continues through onFindRewardWatched.
     */
    private void onPopupAction(QfqPopWindowModel model, String data) {
        if (data.equals(model.getTopBtnData())) {
            AdDialogHelper.loadAd(getActivity(), "findRedpacket_do_reward", result -> onFindRewardWatched(result));
        } else if (missCount == 5) {
            AdDialogHelper.loadAd(getActivity(), "findRedpacket_do_reward", result -> onFindRewardWatched(result));
            missCount = 0;
        } else {
            missCount++;
            resetFindRedpackets();
        }
    }

    /**
     * Runs whatever the ad result is. It re-enables taps and simulates a tap on secondRedpacketIv,
     * which holds the coin and is still tagged "clickable", so that packet opens as a win.
     */
    private void onFindRewardWatched(boolean success) {
        missCount = 0;
        clickEnabled = true;
        secondRedpacketIv.performClick();
    }

    /**
     * Loads the page state from the Index endpoint and applies it section by section: shake timer,
     * week sign-in, banners, reward badges, activity entry, find-packet panel and carve-up panel.
     * A non-zero status only shows the server message, and any exception during binding is caught
     * and printed.
     */
    private void requestIndexData() {
        ApiClient.getInstance().request(ApiConfig.getHost(), "Index", null, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs first so the refresh spinner stops even when the response is empty or
                // unusable.
                finishRefresh();
                try {
                    String jsonStr = response != null ? response.toString() : null;
                    if (TextUtils.isEmpty(jsonStr)) return;
                    // Drops the response if the host activity is gone, since the binding below
                    // touches views and resources.
                    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                        return;
                    }
                    DrBaseDataModel<RedpacketIndexModel> baseModel = gson.fromJson(jsonStr, new TypeToken<DrBaseDataModel<RedpacketIndexModel>>() {
                    }.getType());
                    if (baseModel == null) return;
                    if (baseModel.status == 0) {
                        // 摇一摇
                        RedpacketIndexModel model = baseModel.model;
                        shakeTv.setVisibility(model.shake != null ? View.VISIBLE : View.GONE);
                        if (model.shake != null) {
                            // A negative second means shaking is allowed now, so the countdown
                            // stops and the wobble starts.
                            if (model.shake.second < 0) {
                                // 可以摇红包，开始动画
                                shakeSeconds = model.shake.second;
                                handler.removeCallbacks(shakeRunnable);
                                shakeTv.setText("摇红包");
                                startShakeAnim();
                            } else {
                                // Resyncs only when the server value differs from the local
                                // countdown by more than 3 seconds, so routine refreshes do not
                                // restart a running timer. For example, local 120 and server 122
                                // keep the current timer ticking, while server 200 restarts it
                                // from 200.
                                if (Math.abs(model.shake.second - shakeSeconds) > 3) {
                                    clearShakeAnim();
                                    handler.removeCallbacks(shakeRunnable);
                                    shakeSeconds = model.shake.second;
                                    handler.post(shakeRunnable);
                                }
                            }
                        } else {
                            // When there is no shake data, the label is hidden and both the timer
                            // and the wobble are stopped.
                            handler.removeCallbacks(shakeRunnable);
                            clearShakeAnim();
                        }

                        // 签到
                        WeekSigninModel signin = model.weeksignin;
                        bindWeekSignin(signin);
                        // 中间广告
                        BannerModel middleAdvertModel = null;
                        // Only the first entry of the banner list is used; an empty or missing
                        // list leaves the view as it was.
                        if (model.adbanner != null && model.adbanner.size() > 0) {
                            middleAdvertModel = model.adbanner.get(0);
                        }
                        if (middleAdvertModel != null) {
                            ImageView middleAdvertIv = getViewById(vip.qufenqian.redpacket.R.id.middleAdvertIv);
                            ImageLoader.loadImage(getActivity(), middleAdvertModel.pic, middleAdvertIv);
                            BannerModel finalMiddleAdvertModel = middleAdvertModel;
                            middleAdvertIv.setOnClickListener(v -> {
                                WebLauncher.openWeb(getActivity(),
                                        new MyWebConfig()
                                                .setUrl(finalMiddleAdvertModel.url)
                                                .setStatusBarColor("#00ffffff"));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            });
                        }

                        // 浮动广告
                        BannerModel floatAdvertModel = null;
                        if (model.adfloat != null && model.adfloat.size() > 0) {
                            floatAdvertModel = model.adfloat.get(0);
                        }
                        if (floatAdvertModel != null) {
                            ImageView floatAdvertIv = getViewById(vip.qufenqian.redpacket.R.id.floatAdvertIv);
                            ImageLoader.loadImage(getActivity(), floatAdvertModel.pic, floatAdvertIv);
                            BannerModel finalFloatAdvertModel = floatAdvertModel;
                            floatAdvertIv.setOnClickListener(v -> {
                                WebLauncher.openWeb(getActivity(),
                                        new MyWebConfig()
                                                .setUrl(finalFloatAdvertModel.url)
                                                .setStatusBarColor("#00ffffff"));
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            });
                        }

                        // 视频奖励和时段奖励
                        setRewardVisible(2, model.user != null ? model.user.shipin : false);
                        // Missing user data hides both reward badges.
                        setRewardVisible(1, model.user != null ? model.user.shiduan : false);

                        // 活动
                        if (model.activity != null) {
                            // Non-http targets have a leading slash dropped and the web domain
                            // prefixed; for example, "/game/random/list" becomes the domain plus
                            // "game/random/list". Only such in-app targets containing that path
                            // switch to the lucky packet tab. Every other target opens in the
                            // app's web activity, with a red status bar for in-app paths and a
                            // black one otherwise.
                            TextView infoTv1 = getViewById(vip.qufenqian.redpacket.R.id.infoTv1);
                            infoTv1.setText(model.activity.t1);
                            TextView infoTv2 = getViewById(vip.qufenqian.redpacket.R.id.infoTv2);
                            infoTv2.setText(model.activity.t2);
                            View reaaketIv2 = getViewById(vip.qufenqian.redpacket.R.id.openRedpacketBtn);
                            reaaketIv2.clearAnimation();
                            reaaketIv2.startAnimation(AnimationUtils.loadAnimation(getAppContext(), vip.qufenqian.redpacket.R.anim.ad_scale_reverse));
                            View.OnClickListener onClickListener = v -> {
                                String url = model.activity.t3;
                                // 非http地址拼接站内域名，用站内页面打开
                                boolean useSelfActivity = !url.startsWith("http");
                                if (useSelfActivity) {
                                    url = ApiConfig.getQfqWeb3Domain() + (url.startsWith("/") ? url.substring(1) : url);
                                }
                                String title = " ", title2 = "手气红包";
                                if (useSelfActivity && url.contains("game/random/list")) {
                                    title = title2;
                                }
                                if (title2.equals(title)) {
                                    EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_lucky_packet));
                                } else {
                                    WebLauncher.openWeb(getActivity(), new MyWebConfig()
                                            .setTitle(title)
                                            .setUrl(url)
                                            .setStatusBarColor(useSelfActivity ? "#FC4C3F" : "#000000")
                                            .setUsedSelfActivity());
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            };
                            // The background image and the button share one listener, so both lead
                            // to the same target.
                            getViewById(vip.qufenqian.redpacket.R.id.redpacketBgIv).setOnClickListener(onClickListener);
                            reaaketIv2.setOnClickListener(onClickListener);
                        }

                        // 找红包
                        FindHongBaoModel findHongbao = model.user != null ? model.user.findhongbao : null;
                        // The find panel is shown only when the user data carries find-packet
                        // info.
                        boolean showFindPanel = findHongbao != null;
                        View findRedpacketPnl = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketPnl);
                        int visibility = showFindPanel ? View.VISIBLE : View.GONE;
                        // Visibility and the title are touched only when visibility actually
                        // changes. The title colours characters 4 to the end, which are the last
                        // four of its eight, in red.
                        if (findRedpacketPnl.getVisibility() != visibility) {
                            findRedpacketPnl.setVisibility(visibility);
                            getViewById(vip.qfq.sdk.R.id.line1).setVisibility(View.GONE);
                            getViewById(vip.qufenqian.redpacket.R.id.findRedpacketBtn).setVisibility(visibility);
                            SpannableStringBuilder titleStr = new SpannableStringBuilder("找红包开百万大奖");
                            titleStr.setSpan(new ForegroundColorSpan(getResources().getColor(vip.qufenqian.redpacket.R.color.color_red_ef4436)), 4, titleStr.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            ((TextView) getViewById(vip.qufenqian.redpacket.R.id.findRedpacketTitleTv)).setText(titleStr);
                        }
                        // Missing find data counts as the daily limit, so the panel's taps toast
                        // instead of starting a round.
                        findLimitReached = findHongbao == null || findHongbao.isstop;
                        if (showFindPanel) {
                            findCount = findHongbao.findhongbaocount;
                        }
                        TextView redpacketTv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketTv);
                        // The label is reset to the start text only if it still shows the limit
                        // text, so the label of a round in progress is left alone.
                        if (findLimitReached) {
                            ImageView redpacketAnimIv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketAnimIv);
                            redpacketAnimIv.setImageResource(vip.qufenqian.redpacket.R.drawable.home_find_redpacket_btn_dark);
                            redpacketTv.setText("今日次数已达上限");
                        } else if ("今日次数已达上限".equals(redpacketTv.getText().toString())) {
                            ImageView redpacketAnimIv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketAnimIv);
                            redpacketAnimIv.setImageResource(vip.qufenqian.redpacket.R.drawable.home_find_redpacket_btn);
                            redpacketTv.setText("开始找红包");
                        }

                        // The carve-up runnable is removed before any repost, so at most one
                        // countdown chain runs per load.
                        boolean hasClockinAction = model.clockin != null && !model.clockin.isEmpty();
                        handler.removeCallbacks(carveupRunnable);
                        if (hasClockinAction) {
                            // 瓜分
                            ClockinModel carveupModel = model.clockin.get(0);
                            // Each digit of totalcoin gets its own tile. For example, 123456 gives
                            // six tiles and "本场可分 ≈ 12.3456元", because the amount shown is the
                            // coins divided by 10000.
                            char[] coinArr = String.valueOf(carveupModel.totalcoin).toCharArray();
                            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            LinearLayout totalCoinPnl = getViewById(vip.qufenqian.redpacket.R.id.carveupTotalCoinPnl);
                            totalCoinPnl.removeAllViews();
                            for (int i = 0; i < coinArr.length; i++) {
                                TextView tv2 = new TextView(getActivity());
                                String coinStr = String.valueOf(coinArr[i]);
                                tv2.setText(coinStr);
                                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                                tv2.setTextColor(getResources().getColor(R.color.color_white_ffffff));
                                tv2.setGravity(Gravity.CENTER);
                                tv2.setBackgroundResource(vip.qufenqian.redpacket.R.drawable.home_carveup_money_item_bg);
                                totalCoinPnl.addView(tv2, ivParams);
                            }
                            ((TextView) getViewById(vip.qufenqian.redpacket.R.id.carveupMoneyTv)).setText("本场可分 ≈ " + carveupModel.totalcoin / 10000f + "元");

                            TextView carveupBtnTv = getViewById(vip.qufenqian.redpacket.R.id.carveupBtnTv);
                            // Statuses 2 and 3 are treated as joined, and the countdown starts
                            // from finishsecond. Above 30 minutes, the button instead shows the
                            // clock-in time, cut from characters 11 to 15 of time when that string
                            // has at least 16 characters.
                            if (carveupModel.status == 2 || carveupModel.status == 3) {
                                // 已参与
                                if (carveupModel.finishsecond > 30 * 60) {
                                    carveupBtnTv.setText("已参加, 打卡时间" + (carveupModel.time != null && carveupModel.time.length() >= 16 ? carveupModel.time.substring(11, 16) : ""));
                                }
                                carveupSeconds = carveupModel.finishsecond;
                                handler.post(carveupRunnable);
                            } else {
                                carveupBtnTv.setText("参加瓜分金币");
                            }
                            SpannableStringBuilder titleStr = new SpannableStringBuilder("瓜分千万金币立即提现");

                            // Colours characters 2 to 5 of the title red.
                            titleStr.setSpan(new ForegroundColorSpan(getResources().getColor(vip.qufenqian.redpacket.R.color.color_red_ef4436)), 2, 6,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            ((TextView) getViewById(vip.qufenqian.redpacket.R.id.carveupTitleTv)).setText(titleStr);
                        }
                        getViewById(vip.qufenqian.redpacket.R.id.carveupPnl).setVisibility(hasClockinAction ? View.VISIBLE : View.GONE);
                        // The divider between the two panels is shown only when both panels are
                        // visible.
                        getViewById(vip.qufenqian.redpacket.R.id.line2).setVisibility(hasClockinAction && showFindPanel ? View.VISIBLE : View.GONE);
                    } else if (!TextUtils.isEmpty(baseModel.message)) {
                        ToastUtil2.showToast(getAppContext(), baseModel.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // Stops the spinner and toasts the error when it is non-empty.
                finishRefresh();
                if (!TextUtils.isEmpty(error)) {
                    ToastUtil2.showToast(getAppContext(), error);
                }
            }
        });
    }

    /**
     * Requests the multiplier reward after a coin win. The parameters come from an empty JSON
     * object passed through BrowserLauncher.process and flattened to a map. If the processed text
     * cannot be parsed as JSON, the request is still sent with no parameters.
     */
    private void fetchMultipleInfo() {
        // 使用HashMap存储参数
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jo = new JSONObject();
            String processed = BrowserLauncher.process(jo.toString());
            params.putAll(JsonMapUtil.toMap(new JSONObject(processed)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every outcome calls resetFindRedpackets first, so the game returns to idle whether the
        // call fails, errors or succeeds.
        ServiceFactory.getService().getApi().fetchMultiple(params).enqueue(new RetrofitCallback<DrBaseDataModel<RedpacketMultipleModel>>() {

            @Override
            public void onFailure(Call<DrBaseDataModel<RedpacketMultipleModel>> call, Throwable t) {
                resetFindRedpackets();
                super.onFailure(call, t);
            }

            @Override
            protected void onError(Response<DrBaseDataModel<RedpacketMultipleModel>> response) {
                resetFindRedpackets();
                super.onError(response);
            }

            @Override
            protected void onSuccess(Response<DrBaseDataModel<RedpacketMultipleModel>> response) {
                resetFindRedpackets();
                if (response.body() == null) return;
                RedpacketMultipleModel model = response.body().model;
                if (response.body().status != 0 || model == null) {
                    if (!TextUtils.isEmpty(response.body().message)) {
                        ToastUtil2.showToast(getAppContext(), response.body().message);
                    }
                    return;
                }
                // Updates the limit and the find count from this response, so the next round's
                // shuffle length and ad gate use fresh values.
                findLimitReached = model.findhongbao == null || model.findhongbao.isstop;
                if (findLimitReached) {
                    ImageView redpacketAnimIv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketAnimIv);
                    redpacketAnimIv.setImageResource(vip.qufenqian.redpacket.R.drawable.home_find_redpacket_btn_dark);
                    TextView redpacketTv = getViewById(vip.qufenqian.redpacket.R.id.findRedpacketTv);
                    redpacketTv.setText("今日次数已达上限");
                }
                if (model.findhongbao != null) {
                    findCount = model.findhongbao.findhongbaocount;
                }
                // A positive multiple offers a popup showing the coin count. Its top button loads
                // a reward ad, and a successful ad claims the award by code and multiple.
                if (model.multiple > 0) {
                    QfqPopWindowModel model2 = new QfqPopWindowModel().setAdCode("findRedpacket_do_feed")
                            .setRewardCount(model.coin)
                            .setTopBtnMultiple(model.multiple);
                    AdDialogHelper.showPopWindow(getActivity(), getPageName(), model2, data -> onMultiplePopupAction(model2, model, data));
                }
            }

            private void onMultiplePopupAction(QfqPopWindowModel model2, RedpacketMultipleModel result, String data) {
                if (data.equals(model2.getTopBtnData())) {
                    AdDialogHelper.loadAd(getActivity(), "findRedpacket_do_reward", success -> onMultipleRewardResult(result, success));
                }
            }

            private void onMultipleRewardResult(RedpacketMultipleModel result, boolean success) {
                if (success) {
                    AwardManager.getInstance().award(getActivity(), getPageName(), ApiConfig.getHost(), result.code, result.multiple);
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // 手机摇晃
    //----------------------------------------------------------------------------------------------

    private void requestShakeData() {
        // 只在可以摇且没有请求进行中时请求
        if (shakeSeconds >= 0 || shakeSeconds == -99) return;
        // -99 marks a request in flight. The guard above lets a shake through only when the
        // countdown has run out and no request is pending, and this sentinel blocks further shakes
        // until a response or error arrives.
        shakeSeconds = -99;
        ApiClient.getInstance().request(ApiConfig.getHost(), "Shake", null, new SdkCallbacks.ResultCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the response sets no other wait, this restarts the five-minute wait at
                    // 300 seconds.
                    if (shakeSeconds == -99) {
                        shakeSeconds = 5 * 60;
                    }
                    String jsonStr = response != null ? response.toString() : null;
                    if (TextUtils.isEmpty(jsonStr)) return;
                    DrBaseDataModel<RedpacketMultipleModel> baseModel = gson.fromJson(jsonStr, new TypeToken<DrBaseDataModel<RedpacketMultipleModel>>() {
                    }.getType());
                    if (baseModel == null) return;
                    RedPacketRainView redPacketRainView = getViewById(vip.qufenqian.redpacket.R.id.redpacketRainPnl);
                    RedpacketMultipleModel model = baseModel.model;
                    if (baseModel.status != 0 || model == null) {
                        if (!TextUtils.isEmpty(baseModel.message)) {
                            ToastUtil2.showToast(getAppContext(), baseModel.message);
                        }
                        return;
                    }
                    // A false result keeps the 300-second wait set above and shows neither the
                    // rain nor a popup.
                    if (!model.result) {
                        return;
                    }
                    vibrator.vibrate(1000);
                    // On a win, the phone vibrates for one second and the server's next wait
                    // replaces the local one. The rain view then plays, coins are credited from
                    // ext, and the reward popup follows one second later.
                    shakeSeconds = model.second;
                    redPacketRainView.setVisibility(View.VISIBLE);
                    redPacketRainView.startRain();
                    AdDialogHelper.rewardCoins(model.ext);
                    handler.postDelayed(() -> showShakePopup(model), 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every response path, including early returns and exceptions. A
                    // non-negative wait restarts the countdown without the wobble, while a
                    // negative one keeps the wobble and lets the tick show the shake label.
                    if (shakeSeconds >= 0) {
                        // 倒计时中，停止动画
                        clearShakeAnim();
                        handler.removeCallbacks(shakeRunnable);
                        handler.post(shakeRunnable);
                    } else {
                        startShakeAnim();
                        handler.removeCallbacks(shakeRunnable);
                        handler.post(shakeRunnable);
                    }
                }
            }

            private void showShakePopup(RedpacketMultipleModel model) {
                QfqPopWindowModel model2 = new QfqPopWindowModel().setAdCode("shakeRedpacket_do_feed")
                        .setRewardCount(model.money)
                        .setTopBtnMultiple(model.multiple);
                AdDialogHelper.showPopWindow(getActivity(), getPageName(), model2, data -> onShakePopupAction(model2, model, data));
            }

            private void onShakePopupAction(QfqPopWindowModel model2, RedpacketMultipleModel result, String data) {
                if (data.equals(model2.getTopBtnData())) {
                    AdDialogHelper.loadAd(getActivity(), "shakeRedpacket_do_reward", success -> onShakeRewardResult(result, success));
                }
            }

            private void onShakeRewardResult(RedpacketMultipleModel result, boolean success) {
                if (success) {
                    AwardManager.getInstance().award(getActivity(), getPageName(), ApiConfig.getHost(), result.code, result.multiple);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // An error sets the "can shake" value -1, so the next shake retries at once.
                shakeSeconds = -1;
                if (!TextUtils.isEmpty(error)) {
                    ToastUtil2.showToast(getAppContext(), error);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshIfNeeded();
    }

    /**
     * Runs on resume and on every show or hide. It reloads the index once per needRefresh, and
     * re-registers the shake detector only while the fragment is visible, matching the unregister
     * in onPause.
     */
    private void refreshIfNeeded() {
        if (isVisible()) {
            if (needRefresh) {
                needRefresh = false;
                requestIndexData();
            }
            if (shakeDetector != null) {
                shakeDetector.register();
            }
        }
    }

    /**
     * Unregisters the sensor and removes all three runnables, so no tick or swap runs on views
     * after destruction. Exceptions here are ignored so that super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (shakeDetector != null) {
                shakeDetector.unregister();
            }
            if (shuffleRunnable != null && handler != null) {
                handler.removeCallbacks(shuffleRunnable);
            }
            if (shakeRunnable != null && handler != null) {
                handler.removeCallbacks(shakeRunnable);
            }
            if (carveupRunnable != null && handler != null) {
                handler.removeCallbacks(carveupRunnable);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shakeDetector != null) {
            shakeDetector.unregister();
        }
    }

    /**
     * Constant page key passed to the dialog, popup and award calls.
     */
    @Override
    protected String getPageName() {
        return "showQfqDialogManager4MainRedpacketNativeFragment";
    }

    @Override
    public int getLayoutId() {
        return vip.qufenqian.redpacket.R.layout.redpacket_fragment_main_newyear;
    }
}
