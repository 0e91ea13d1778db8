/*
 * Drives the walking tab: it shows the user's step count, kilometre progress and mileage
 * milestones, and lets them claim step, time-slot, video and mileage rewards. `requestWalkIndex`
 * is the hub. It runs on load, on pull-to-refresh and every two minutes after each reply, and it
 * feeds `onAwardCompleted`, the mileage strip and the step-reward panel. Per-second `Runnable`
 * countdowns share the `remainingTimes` and `infoTextViews` arrays, and `updateStepRewardView`
 * reads their texts to pick which reward the main button claims. Step events from `EventBus` and
 * the bound `WalkingService` keep `walkCount` in sync both ways. Reward claims go through an ad,
 * then a request, then a popup, which can lead to a doubled claim.
 */
package vip.qufenqian.crayfish.function.walk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.HttpClient;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.JsonRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.common.my.R;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import api.ApiConfig;
import vip.qufenqian.crayfish.webbridge.NewUserSignInEvent;
import vip.qufenqian.crayfish.webbridge.CodeMessageHolder;
import vip.qufenqian.crayfish.compat.ShowSignTipEvent;
import vip.qufenqian.crayfish.webbridge.TabSelectEvent;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.redpacket.WeekSigninModel;
import vip.qufenqian.crayfish.entities.walk.MileageModel;
import vip.qufenqian.crayfish.entities.walk.WalkIndexInfo;
import vip.qufenqian.crayfish.function.base_abstract.BaseDrNativeFragment;
import vip.qufenqian.crayfish.promo.AwardManager;
import vip.qufenqian.crayfish.promo.StepCounter;
import vip.qufenqian.crayfish.service.WalkingService;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.DateUtil;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.crayfish.util.WebLauncher;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import vip.qufenqian.crayfish.view.guide.InnerGuideView;

@SensorsDataFragmentTitle(title = "MainWalkNativeFragment")
public class MainWalkNativeFragment extends BaseDrNativeFragment implements ServiceConnection {
    public static final String FRAGMENT_CLASS_NAME = "vip.qufenqian.crayfish.function.walk.MainWalkNativeFragment";
    /**
     * 0未弹提示框 1开始计算引导还没弹 2已弹刷新
     */
    private int guideState = 0;
    /**
     * One looping shake animation per reward panel, indexed like `infoTextViews`;
     * `updateTimeRewardView` starts the entry for a panel when its reward becomes claimable.
     */
    private Animation[] animations;
    /**
     * Info labels of the four reward panels: slot 0 is the first time-slot reward, 1 the second
     * time-slot reward, 2 the video reward and 3 the step reward. Each label's parent
     * `LinearLayout` is the panel itself.
     */
    private TextView[] infoTextViews;
    /**
     * Countdown runnables for slots 0 to 2 only; the step panel (slot 3) has no timer.
     */
    private Runnable[] countdownTasks;

    /**
     * Seconds left per timed slot: a positive value is counting down, 0 means claimable now, and a
     * negative value means done for today. Each countdown tick decrements it by one.
     */
    private long[] remainingTimes;
    /**
     * Latest known step count, set from the index response and from step-change events, and read
     * when drawing progress and pushing state to the service.
     */
    private int walkCount;
    /**
     * Binder of the bound step service; null until `onServiceConnected`, and `pushStateToService`
     * skips the push while it is null.
     */
    private WalkingService.StepBinder walkingService;
    /**
     * Its max is scaled to steps the first time mileage data arrives, so progress is measured
     * directly in steps.
     */
    private ProgressBar progressBar;
    /**
     * Coins available for exchanging steps, taken from the last index response; 0 when there is
     * nothing to claim. It is sent to the service together with `walkCount`.
     */
    private int changeCoin;
    /**
     * Help dialog, built on first use and then reused.
     */
    private ConnectWifiDialog usageDialog;
    private Object lock = new Object();
    /**
     * Method reference kept in a field so that the same instance can be removed from the handler
     * in `scheduleRefresh` and `onDestroy`.
     */
    private Runnable periodicRefresh;

    @Override
    protected void onExtUpdated(QfqExtModel model) {
        TextView tv = getViewById(R.id.moneyTv);
        tv.setText(model.getCoin() + "金币" + (AdSwitch.getInstance().isEnabled() ? "≈" + model.getCash() + "元" : ""));
    }

    @Override
    public void initViews() {
        AdDialogHelper.initDialog(getPageName());
        // Views must exist before click listeners are bound to them.
        initWalkViews();
        bindClickListeners();
    }

    private void initWalkViews() {
        // Coin mode is the reverse of the ad switch: with the switch off, the money-related panels
        // are hidden.
        applyCoinMode(!AdSwitch.getInstance().isEnabled());
        progressBar = getViewById(vip.qufenqian.redpacket.R.id.progress_bar);
        swipeLayout.setEnabled(true);
        // Pull-to-refresh re-requests the index; the spinner is stopped by `finishRefresh` in
        // either response callback.
        swipeLayout.setOnRefreshListener(this::onSwipeRefresh);
        // Two full back-and-forth cycles per animation duration.
        CycleInterpolator cycleInterpolator = new CycleInterpolator(2.0f);
        infoTextViews = new TextView[]{
                (TextView) getViewById(vip.qufenqian.redpacket.R.id.timeRewardPnl).findViewById(R.id.infoTv),
                (TextView) getViewById(vip.qufenqian.redpacket.R.id.timeReward2Pnl).findViewById(R.id.infoTv),
                (TextView) getViewById(vip.qufenqian.redpacket.R.id.videoRewardPnl).findViewById(R.id.infoTv),
                (TextView) getViewById(vip.qufenqian.redpacket.R.id.stepRewardPnl).findViewById(R.id.infoTv)};
        // The slightly different durations keep the four panels from shaking in step with each
        // other.
        animations = new Animation[]{
                createShakeAnimation(4000, cycleInterpolator),
                createShakeAnimation(3800, cycleInterpolator),
                createShakeAnimation(4200, cycleInterpolator),
                createShakeAnimation(3600, cycleInterpolator)
        };
        // All three timers start at 0, which is claimable, until the first index response sets the
        // real values.
        remainingTimes = new long[]{0, 0, 0};
        countdownTasks = new Runnable[]{
                createCountdownTask(0, "时段奖励"),
                createCountdownTask(1, "时段奖励"),
                createCountdownTask(2, "视频奖励")
        };
        // The drawable is expected to be an `AnimationDrawable`; the walking figure loops from the
        // moment the views are built.
        ImageView walkManIv = getViewById(vip.qufenqian.redpacket.R.id.walkManIv);
        AnimationDrawable ad = (AnimationDrawable) walkManIv.getDrawable();
        ad.start();
        periodicRefresh = this::periodicRefresh;
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.signTipIv), MainWalkNativeFragment::onSignTipClick);
        // The service is started and also bound; `onServiceConnected` then receives the binder and
        // pushes the current steps and coins.
        Intent serviceIntent = new Intent(getActivity(), WalkingService.class);
        AdDialogHelper.startService(getActivity(), serviceIntent);
        getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    private void onSwipeRefresh() {
        swipeLayout.measure(0, 0);
        swipeLayout.setRefreshing(true);
        requestWalkIndex();
    }

    private void periodicRefresh() {
        requestWalkIndex();
    }

    private static void onSignTipClick(Object o) {
        EventBus.getDefault().post(new NewUserSignInEvent());
    }


    /**
     * Toggles the withdraw button, red-packet panel, scratch-card panel and money display
     * together, and retitles the turntable entry. In coin mode it becomes a coin-miner entry,
     * which matches the web page `onLuckTurntableClick` opens when the switch is off.
     */
    private void applyCoinMode(boolean isCoin) {
        if (isCoin) {
            getViewById(R.id.withdrawBtn).setVisibility(View.GONE); //提示领提现奖励显示
            getViewById(vip.qufenqian.redpacket.R.id.redpacketPnl).setVisibility(View.GONE); //红包
            getViewById(vip.qufenqian.redpacket.R.id.cardPnl).setVisibility(View.GONE); //刮刮卡
            getViewById(R.id.moneyTv).setVisibility(View.GONE);
            getViewById(vip.qufenqian.redpacket.R.id.moneyIv).setVisibility(View.GONE);
        } else {
            getViewById(R.id.withdrawBtn).setVisibility(View.VISIBLE);
            getViewById(vip.qufenqian.redpacket.R.id.redpacketPnl).setVisibility(View.VISIBLE);
            getViewById(vip.qufenqian.redpacket.R.id.cardPnl).setVisibility(View.VISIBLE);
            getViewById(R.id.moneyTv).setVisibility(View.VISIBLE);
            getViewById(vip.qufenqian.redpacket.R.id.moneyIv).setVisibility(View.VISIBLE);
        }
        getViewById(R.id.withdrawBtn).setVisibility(isCoin ? View.GONE : View.VISIBLE);
        ((TextView) getViewById(vip.qufenqian.redpacket.R.id.luckTurntableTitleTv)).setText(isCoin ? "金币矿工" : "幸运大转盘");
        ((TextView) getViewById(vip.qufenqian.redpacket.R.id.luckTurntableDescTv)).setText(isCoin ? "金币挖不停" : "20000金币抽不停");
        ((TextView) getViewById(vip.qufenqian.redpacket.R.id.luckTurntableDoTv)).setText(isCoin ? "挖一挖" : "试手气 >");
    }

    /**
     * 倒计时任务工厂
     */
    private Runnable createCountdownTask(int position, String defaultText) {
        // Counts down one slot once per second on the fragment's handler. At 0 it shows the slot's
        // default label, which `updateStepRewardView` compares against, and stops rescheduling.
        // Each tick also re-evaluates the main claim button.
        return new Runnable() {
            @Override
            public void run() {
                TextView tv = infoTextViews[position];
                if (remainingTimes[position] == 0) {
                    tv.setText(defaultText);
                    // Removing its own pending posts makes sure no earlier post keeps the loop
                    // alive once the count has reached zero.
                    handler.removeCallbacks(this);
                    // Reaching zero starts the panel's shake, marking it claimable.
                    updateTimeRewardView(position, remainingTimes[position]);
                } else {
                    // The text is set before the decrement, so a value of 3 displays 3, 2, 1 and
                    // then the default label on the fourth tick.
                    tv.setText(DateUtil.formatDuration(remainingTimes[position]));
                    handler.postDelayed(this, 1000);
                    remainingTimes[position]--;
                }
                updateStepRewardView();
            }
        };
    }

    @Override
    public void loadData() {
        requestWalkIndex();
    }

    public void showGuide() {
        // Shows the one-time overlay guide. It runs only between the
        // first index response (state 1) and its first display (state 2). The SharedPreferences
        // flag keeps it from showing again in later sessions.
        if (guideState != 1) return;
        if (!isVisible() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        // The preference flag is set before the guide is built, so a crash or early exit still
        // counts as shown.
        if (SpUtil.getInt(getAppContext(), "show_walk_module_guide") == 1) return;
        SpUtil.putInt(getAppContext(), "show_walk_module_guide", 1);
        guideState = 2; //已弹刷新标记
        View redpacketPnl = getViewById(vip.qufenqian.redpacket.R.id.redpacketPnl);
        View videoRewardPnl = getViewById(vip.qufenqian.redpacket.R.id.videoRewardPnl);
        // `LinkedHashMap` keeps the targets in insertion order: the step button first, then the
        // video and red-packet panels when they are visible.
        Map<View, String> targets = new LinkedHashMap<>();
        targets.put(getViewById(vip.qufenqian.redpacket.R.id.getStepRewardTv), "每天走的步数\n都可以在这里换钱");
        // Panels that are hidden get no guide step.
        if (videoRewardPnl.getVisibility() == View.VISIBLE) {
            targets.put(videoRewardPnl, "看看视频也能获得奖励哦");
        }
        if (redpacketPnl.getVisibility() == View.VISIBLE) {
            targets.put(redpacketPnl, "领完红包就可以去提现啦");
        }
        new InnerGuideView.Builder()
                .setMaskColor(Color.argb(200, 0, 0, 0))
                .setContext(getActivity())
                .setTargets(targets)
                .setShape(2)
                .setCornerRadius(20)
                .setTextColor(Color.WHITE)
                .setShowBorder(false)
                .build()
                .show();
    }

    /**
     * Every entry goes through a throttled click handler, so rapid taps do not open the same page
     * or ad twice.
     */
    private void bindClickListeners() {
        ViewClicks.throttleClick(getViewById(R.id.withdrawBtn), this::onWithdrawClick);
        ViewClicks.throttleClick(getViewById(R.id.moneyTv), this::onWithdrawMoneyClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.howTv), this::showUsageDialog);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.videoRewardPnl), this::onVideoRewardClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.stepRewardPnl), this::onStepRewardClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.timeRewardPnl), this::onTimeRewardClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.timeReward2Pnl), this::onTimeReward2Click);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.drawPacketPnl), MainWalkNativeFragment::onDrawPacketClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.idiomPnl), MainWalkNativeFragment::onIdiomClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.cardPnl), MainWalkNativeFragment::onCardClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.luckTurntablePnl), this::onLuckTurntableClick);
        ViewClicks.throttleClick(getViewById(vip.qufenqian.redpacket.R.id.redpacketPnl), MainWalkNativeFragment::onLuckyPacketClick);
    }

    private void onWithdrawClick(Object o) {
        QfqWebUtil.toWithdraw(getActivity());
    }

    private void onWithdrawMoneyClick(Object o) {
        QfqWebUtil.toWithdraw(getActivity());
    }

    /**
     * Builds the help dialog once, with the cancel button hidden and a single confirm button, and
     * shows the cached instance on later taps.
     */
    private void showUsageDialog(Object o) {
        if (usageDialog == null) {
            usageDialog = new ConnectWifiDialog(getActivity(), vip.qufenqian.redpacket.R.layout.dialog_layout, R.style.QfqDialogTranslucentTheme);
            usageDialog.setTitle("如何使用");
            usageDialog.getTitleView().setVisibility(View.VISIBLE);
            // The help text says 1000 steps convert to 100 coins, up to 20000 steps per day, and
            // that steps reset at midnight.
            String msg = "1.用户每天被本APP记录下的步数可兑换金币\n";
            SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
            ssb.append("2.每1000步可兑换100金币，每天最高可兑换20000步，步数每天24点清零，当日不兑换则失效\n");
            ssb.append("3.每日登录频次越高，时长越长，步数统计越准确，额外赠送的时段奖励也会越多\n");
            usageDialog.getMessageView().setText(ssb);
            usageDialog.getMessageView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            usageDialog.getCancelButton().setVisibility(View.GONE);
            usageDialog.getConfirmButton().setBackgroundResource(vip.qufenqian.redpacket.R.drawable.shape_btn_confirm);
            int padding = QfqDensityUtil.dip2px(getActivity(), 10);
            ViewGroup viewGroup = (ViewGroup) usageDialog.getConfirmButton().getParent();
            viewGroup.setPadding(padding, 0, padding, padding);
            usageDialog.setConfirmText("我知道了");
        }
        usageDialog.show();
    }

    private void onVideoRewardClick(Object o) {
        // Slot 2 is the video timer. At 0 an ad is loaded; a positive value shows the "not time
        // yet" toast, and a negative one the "come back tomorrow" toast.
        long remainingTime = remainingTimes[2];
        if (remainingTime == 0) {
            AdDialogHelper.loadAd(getActivity(), "video_reward", this::onVideoRewardGranted);
        } else {
            ToastUtil2.showToast(getActivity(), remainingTime < 0 ? "明天再来" : "吉时未到");
        }
    }

    private void onVideoRewardGranted(boolean result) {
        // Reward code 2 is the value `onAwardCompleted` maps to slot 2.
        fetchTimeAward(2, "model_default_feed", "task_reward");
    }

    private void onStepRewardClick(Object o) {
        // The step reward is always claimed after the ad callback, without a timer check;
        // `requestWalkAward` handles the server's answer.
        AdDialogHelper.loadAd(getActivity(), "walkcount_reward", this::onWalkCountAdDone);
    }

    private void onWalkCountAdDone(boolean result) {
        requestWalkAward();
    }

    private void onTimeRewardClick(Object o) {
        long remainingTime = remainingTimes[0];
        if (remainingTime == 0) {
            // Code 1 maps to slot 0 in `onAwardCompleted`, and code 3 maps to slot 1.
            fetchTimeAward(1, "model_default_feed", "time_reward");
        } else {
            ToastUtil2.showToast(getActivity(), remainingTime < 0 ? "明天再来" : "吉时未到");
        }
    }

    private void onTimeReward2Click(Object o) {
        long remainingTime = remainingTimes[1];
        if (remainingTime == 0) {
            fetchTimeAward(3, "model_default_feed", "time_full");
        } else {
            ToastUtil2.showToast(getActivity(), remainingTime < 0 ? "明天再来" : "吉时未到");
        }
    }

    private static void onDrawPacketClick(Object o) {
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_draw_packet));
    }

    private static void onIdiomClick(Object o) {
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_idiom));
    }

    private static void onCardClick(Object o) {
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_scrapcard));
    }

    private void onLuckTurntableClick(Object o) {
        // With ads disabled, the turntable entry opens the coin-miner web page with a transparent
        // status bar; otherwise it switches to the turntable tab through an event.
        if (!AdSwitch.getInstance().isEnabled()) {
            WebLauncher.openWeb(getActivity(), new MyWebConfig().setUrl(ApiConfig.getQfqRewardDataHost() + "page/game/coinminer").setStatusBarColor("#00ffffff"));
        } else {
            EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_lucky_turntable));
        }
    }

    private static void onLuckyPacketClick(Object o) {
        EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.qfq_web_lucky_packet));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager visibility, resume, and show/hide can each be the moment the tab appears. All
        // three funnel into showGuide, whose state and visibility checks make repeated calls
        // harmless.
        if (isVisibleToUser) {
            showGuide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showGuide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showGuide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            if (countdownTasks != null) {
                for (Runnable task : countdownTasks) {
                    if (task != null) {
                        handler.removeCallbacks(task);
                    }
                }
            }
            if (periodicRefresh != null) {
                handler.removeCallbacks(periodicRefresh);
            }
        }
    }

    @Override
    protected void onAwardCompleted(int which, long time) {
        int index = 1 == which ? 0 : (3 == which ? 1 : (2 == which ? 2 : -1));
        // A negative time reads "come back tomorrow"; otherwise the label is the slot's default.
        // When a countdown is running, the next tick replaces that label with the remaining time.
        String defaultText = time < 0 ? "明天再来" : (index == 2 ? "视频奖励" : "时段奖励");
        if (index != -1) {
            if (time > 0) {
                if (remainingTimes[index] <= 0 || Math.abs(time - remainingTimes[index]) > 3) {
                    handler.removeCallbacks(countdownTasks[index]);
                    remainingTimes[index] = time;
                    handler.post(countdownTasks[index]);
                }
            } else {
                handler.removeCallbacks(countdownTasks[index]);
                remainingTimes[index] = time;
            }
            infoTextViews[index].setText(defaultText);
            // The time passed in decides the shake: 0 starts it, and any other value clears it.
            updateTimeRewardView(index, time);
            updateStepRewardView();
        }
    }

    /**
     * Makes the panel visible and shakes it only while its value is 0. A running animation is left
     * alone, so the ticks that call this with 0 do not restart the shake.
     */
    private void updateTimeRewardView(int index, long millisUntilFinished) {
        LinearLayout pnl = (LinearLayout) infoTextViews[index].getParent();
        pnl.setVisibility(View.VISIBLE);
        if (millisUntilFinished == 0) {
            if (pnl.getAnimation() == null) {
                pnl.startAnimation(animations[index]);
            }
        } else {
            clearViewAnimation(pnl);
        }
    }

    private TranslateAnimation createShakeAnimation(long durationMillis, Interpolator interpolator) {
        // Moves the view from 0 to 6 pixels downward on Y; combined with the cycle interpolator
        // this gives a bob, and a repeat count of -1 makes it loop until cleared.
        TranslateAnimation shakeAnimation = new TranslateAnimation(0, 0, 0, 6);
        shakeAnimation.setDuration(durationMillis);
        shakeAnimation.setInterpolator(interpolator);
        shakeAnimation.setRepeatCount(-1);
        return shakeAnimation;
    }

    /**
     * Picks the reward the main "claim" button triggers, in priority order. A visible step panel
     * (3) comes first, then the video slot (2) when its label shows the ready text, then time slot
     * 1, then time slot 0, and finally -1 for nothing to claim. Slots 0 and 2 are only considered
     * when `isTimeAwardEnabled` is true.
     */
    private void updateStepRewardView() {
        String btnText;
        TextView stepRewardTv = getViewById(vip.qufenqian.redpacket.R.id.getStepRewardTv);
        // The view can be absent when this runs from a callback after the layout is gone.
        if (stepRewardTv == null) return;
        int curIndex;
        if (((LinearLayout) infoTextViews[3].getParent()).getVisibility() == View.VISIBLE) {
            curIndex = 3;
            btnText = "领步数奖励";
        } else {
            if (isTimeAwardEnabled() && "视频奖励".equals(infoTextViews[2].getText().toString())) {
                curIndex = 2;
                btnText = "领视频奖励";
            } else if ("时段奖励".equals(infoTextViews[1].getText().toString())) {
                curIndex = 1;
                btnText = "领时段奖励";
            } else if (isTimeAwardEnabled() && "时段奖励".equals(infoTextViews[0].getText().toString())) {
                curIndex = 0;
                btnText = "领时段奖励";
            } else {
                curIndex = -1;
                btnText = "继续努力";
            }
        }
        // The tag caches the last chosen index, stored as an `Integer` and compared by its string
        // form. A countdown calling this every second therefore re-binds the listener and
        // animation only when the choice actually changes.
        boolean sameState = stepRewardTv.getTag() != null && String.valueOf(curIndex).equals(stepRewardTv.getTag().toString());
        if (sameState) return;
        stepRewardTv.setTag(curIndex);
        stepRewardTv.setText(btnText);
        // The chosen index is captured in the listener, so the button keeps pointing at that panel
        // until the next change.
        stepRewardTv.setOnClickListener((v) -> onRewardItemClick(curIndex, v));
        if (curIndex == -1) {
            clearViewAnimation(stepRewardTv);
        } else if (stepRewardTv.getAnimation() == null) {
            // Pulses the button whenever a reward is claimable.
            stepRewardTv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), vip.qufenqian.redpacket.R.anim.ad_scale_reverse));
        }
    }

    /**
     * Forwards the claim to the chosen panel by performing a click on it, which reuses that
     * panel's own timer check and ad flow; -1 only shows an encouragement toast.
     */
    private void onRewardItemClick(int index, View v) {
        if (index == -1) {
            ToastUtil2.showToast(getActivity(), "继续努力，先玩下其他吧");
        } else {
            ((LinearLayout) infoTextViews[index].getParent()).performClick();
        }
        // Reports the click to the analytics auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Keeps at most one pending refresh: the earlier post is removed before a new one is scheduled
     * two minutes (120000 ms) out. Both index callbacks call this, so polling keeps going after
     * errors as well.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(periodicRefresh);
        handler.postDelayed(periodicRefresh, 2 * 60000);
    }

    /**
     * Binds one milestone view from its model and stores the model in the view's tag for later
     * clicks. Status 0 is not reached yet and uses the normal background. Status 1 is reached but
     * unclaimed, with the selected background and a pulse. Status 2 is claimed, with the selected
     * background and a check mark.
     */
    private void bindMileageItem(View v, MileageModel mileageModel) {
        v.setTag(vip.qufenqian.redpacket.R.id.mileage_pnl_data, mileageModel);
        TextView rewardTv = v.findViewById(vip.qufenqian.redpacket.R.id.rewardTv);
        rewardTv.setText(String.valueOf(mileageModel.coin));
        rewardTv.setBackgroundResource(mileageModel.status == 0 ? vip.qufenqian.redpacket.R.drawable.iv_current_km_normal : vip.qufenqian.redpacket.R.drawable.walk_iv_current_km_selected);
        v.findViewById(vip.qufenqian.redpacket.R.id.walkKmCheckedIv).setVisibility(mileageModel.status == 2 ? View.VISIBLE : View.GONE);
        if (mileageModel.status == 1) {
            if (rewardTv.getAnimation() == null) {
                rewardTv.startAnimation(AnimationUtils.loadAnimation(getAppContext(), vip.qufenqian.redpacket.R.anim.ad_scale_reverse));
            }
        } else {
            clearViewAnimation(rewardTv);
        }
    }

    /**
     * 更新步数和公里数
     */
    private void updateWalkView() {
        // Each step counts as 0.0005 km, so 3000 steps show "1.5" km. Note the explicit `f` on the
        // constant.
        float currKm = walkCount * 0.0005f;
        ((TextView) getViewById(vip.qufenqian.redpacket.R.id.stepCountTv)).setText(String.valueOf(walkCount));
        ((TextView) getViewById(vip.qufenqian.redpacket.R.id.currKmTv)).setText(new DecimalFormat("###.#").format(new BigDecimal(currKm)));
        // Moves the walking marker while the steps are within the bar's range, or while the bar
        // has not yet reached its max. Once it is full and steps go beyond it, the marker stays at
        // the end.
        if (walkCount <= progressBar.getMax() || progressBar.getProgress() < progressBar.getMax()) {
            int pw = progressBar.getWidth();
            // Before layout the bar's width is 0, so it is estimated as the screen width minus
            // 38dp.
            if (pw == 0) {
                pw = QfqDensityUtil.getScreenWidth(getAppContext()) - QfqDensityUtil.dip2px(getActivity(), 38f);
            }
            // Example: 5000 steps on a 20000 max gives 0.25, and with a 1000px bar the marker goes
            // to 250px minus 5dp. The marker is then pulled 16dp back from the bar's right edge if
            // it would pass it.
            float pp = Float.valueOf(walkCount) / Float.valueOf(progressBar.getMax());
            float currX = pp * pw - QfqDensityUtil.dip2px(getActivity(), 5f);
            if (currX > (progressBar.getX() + pw)) {
                currX = (progressBar.getX() + pw) - QfqDensityUtil.dip2px(getActivity(), 16f);
            }
            getViewById(vip.qufenqian.redpacket.R.id.manWalkProgressPnl).setX(currX);
            progressBar.setProgress(walkCount);
        }
        // Only the milestone whose kilometre equals the truncated distance is checked. For
        // example, 2.7 km looks up tag "mileagePnl_2", and if that milestone is still unreached it
        // becomes claimable.
        View view = getViewById(vip.qufenqian.redpacket.R.id.mileagePnl).findViewWithTag("mileagePnl_" + (int) currKm);
        if (view != null) {
            MileageModel mileageModel = (MileageModel) view.getTag(vip.qufenqian.redpacket.R.id.mileage_pnl_data);
            if (mileageModel.status == 0) {
                mileageModel.status = 1;
                bindMileageItem(view, mileageModel);
            }
        }
    }

    /**
     * 请求步数首页数据，多个地方调用该方法
     */
    private void requestWalkIndex() {
        // Sends the counter's current day and the absolute local step count. A `JSONException`
        // only skips a field, and the request goes out anyway.
        JSONObject params = new JSONObject();
        try {
            params.put("time", StepCounter.getInstance().getToday());
            params.put("walkCount", Math.abs(walkCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().request(ApiConfig.getBaseUrl(), "Walk/Index", params, new JsonRequest.Listener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The refresh spinner is stopped and the next poll scheduled before parsing, so a
                // malformed body does not stop the polling.
                finishRefresh();
                scheduleRefresh();
                try {
                    DrBaseDataModel<WalkIndexInfo> wrapper = gson.fromJson(null == jsonObject ? null : jsonObject.toString(),
                            new TypeToken<DrBaseDataModel<WalkIndexInfo>>(){}.getType());
                    if (null == wrapper) {
                        ToastUtil2.showDataError(getActivity());
                        return;
                    }
                    // A status of 0 with a model present is success; any other status shows the
                    // server's message as a toast.
                    if (wrapper.status == 0 && wrapper.model != null) {
                        WalkIndexInfo indexInfo = wrapper.model;
                        // The step count shown is the step counter's reconciliation of the
                        // server's day and count, with 0 used when the response has no walk data.
                        walkCount = StepCounter.getInstance().calculateCount(indexInfo.today, indexInfo.walk != null ? indexInfo.walk.count : 0);
                        if (indexInfo.timeaward != null) {
                            // With `isTimeAwardEnabled` returning false, only the second time slot
                            // (code 3) is fed here.
                            if (isTimeAwardEnabled()) {
                                onAwardCompleted(1, indexInfo.timeaward.shiduantime1);
                                onAwardCompleted(2, indexInfo.timeaward.videotime);
                            }
                            onAwardCompleted(3, indexInfo.timeaward.shiduantime2);
                        }
                        View stepRewardPnl = getViewById(vip.qufenqian.redpacket.R.id.stepRewardPnl);
                        // A positive coin amount shows the step panel with that amount and makes
                        // it claimable. Otherwise the panel is hidden, and `changeCoin` is reset
                        // so the service sees 0.
                        if (indexInfo.walk != null && indexInfo.walk.changecoin > 0) {
                            infoTextViews[3].setText("步数奖励");
                            changeCoin = indexInfo.walk.changecoin;
                            TextView coinTv = stepRewardPnl.findViewById(vip.qufenqian.redpacket.R.id.coinTv);
                            coinTv.setText(String.valueOf(indexInfo.walk.changecoin));
                            updateTimeRewardView(3, 0);
                        } else {
                            changeCoin = 0;
                            stepRewardPnl.setVisibility(View.GONE);
                            clearViewAnimation(stepRewardPnl);
                        }
                        pushStateToService();
                        TextView stepCountTv = getViewById(vip.qufenqian.redpacket.R.id.stepCountTv);
                        stepCountTv.setText(String.valueOf(walkCount));
                        WeekSigninModel weekSigninModel = indexInfo.weeksignin;
                        bindWeekSignin(weekSigninModel);
                        // Mileage data drives the bar and the milestone strip. The last entry is
                        // the furthest milestone, so its kilometres divided by 0.0005 become the
                        // bar's max; for example, 10 km gives 20000 steps. The max is only set
                        // while it is still at most 100, which is the bar's default, so this
                        // happens once.
                        if (indexInfo.mileage != null && !indexInfo.mileage.isEmpty()) {
                            LinearLayout mileagePnl = getViewById(vip.qufenqian.redpacket.R.id.mileagePnl);
                            MileageModel lastItem = indexInfo.mileage.get(indexInfo.mileage.size() - 1);
                            if (progressBar.getMax() <= 100) {
                                progressBar.setMax((int) (Float.valueOf(lastItem.mileage) / 0.0005f));
                            }
                            updateWalkView();
                            // The strip is built from the list only while it holds at most one
                            // child. On later responses the existing milestone views are found by
                            // tag and re-bound with their new status.
                            if (mileagePnl.getChildCount() > 1) {
                                for (int i = 0; i < indexInfo.mileage.size(); i++) {
                                    MileageModel mileageModel = indexInfo.mileage.get(i);
                                    bindMileageItem(mileagePnl.findViewWithTag("mileagePnl_" + mileageModel.mileage), mileageModel);
                                }
                            } else {
                                // Each milestone's weight is the gap from the previous one, so
                                // entries at 1, 3 and 6 km get weights 1, 2 and 3, and their
                                // spacing matches the distances.
                                int oldMileage = 0;
                                for (int i = 0; i < indexInfo.mileage.size(); i++) {
                                    boolean isEnd = (i == (indexInfo.mileage.size() - 1));
                                    MileageModel mileageModel = indexInfo.mileage.get(i);
                                    View mileagePart = LayoutInflater.from(getActivity()).inflate(vip.qufenqian.redpacket.R.layout.walk_layout_walk_progress_part, null);
                                    mileagePart.setTag("mileagePnl_" + mileageModel.mileage);
                                    bindMileageItem(mileagePart, mileageModel);
                                    TextView kmTv = mileagePart.findViewById(vip.qufenqian.redpacket.R.id.kmTv);
                                    // The last milestone reads "N+公里" to mark it as the open end.
                                    kmTv.setText(mileageModel.mileage + (isEnd ? "+公里" : "公里"));
                                    // A click reads the model from the view's tag, so it always
                                    // sees the latest status. A claimable milestone plays an ad
                                    // and then requests the award; a claimed one shows "already
                                    // claimed"; an unreached one does nothing.
                                    mileagePart.setOnClickListener(v -> {
                                        MileageModel clickedMileage = (MileageModel) v.getTag(vip.qufenqian.redpacket.R.id.mileage_pnl_data);
                                        if (clickedMileage.status == 1) {
                                            AdDialogHelper.loadAd(getActivity(), "mileage_reward", result -> onMileageRewardGranted(clickedMileage, result));
                                        } else if (clickedMileage.status == 2) {
                                            ToastUtil2.showToast(getActivity(), "该奖励已领过");
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    });
                                    LinearLayout.LayoutParams mileageLayoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            mileageModel.mileage - oldMileage);
                                    mileagePnl.addView(mileagePart, mileageLayoutParams);
                                    oldMileage = mileageModel.mileage;
                                }
                            }
                        }
                    } else {
                        ToastUtil2.showToast(getActivity(), wrapper.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateStepRewardView();
                // The first processed index response moves the guide from "not shown" to "ready".
                // Later responses leave the state alone, so the guide shows at most once.
                if (guideState == 0) guideState = 1;
                showGuide();
            }
            private void onMileageRewardGranted(MileageModel clickedMileage, boolean result) {
                requestMileageAward(clickedMileage.mileage);
            }

            @Override
            public void onErrorResponse(String errorMessage) {
                // Errors also stop the spinner and schedule the next poll, so a failed request is
                // retried two minutes later.
                finishRefresh();
                scheduleRefresh();
                ToastUtil2.showToast(getActivity(), errorMessage);
                updateStepRewardView();
            }
        });
    }

    /**
     * 领取步数奖
     */
    private void requestWalkAward() {
        // Claims the step coins with no parameters. On success the step panel is hidden, and a
        // popup offers a multiplied reward.
        HttpClient.getInstance().request(ApiConfig.getBaseUrl(), "Walk/WalkAward", null, new JsonRequest.Listener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String responseJson = jsonObject == null ? "" : jsonObject.toString();
                    if (TextUtils.isEmpty(responseJson)) return;
                    DrBaseDataModel<TimeAwardInfo> wrapper = gson.fromJson(responseJson, new TypeToken<DrBaseDataModel<TimeAwardInfo>>(){}.getType());
                    if (null == wrapper) return;
                    TimeAwardInfo timeAwardInfo = wrapper.model;
                    if (wrapper.status == 0 && timeAwardInfo != null) {
                        View stepRewardPnl = getViewById(vip.qufenqian.redpacket.R.id.stepRewardPnl);
                        stepRewardPnl.setVisibility(View.GONE);
                        clearViewAnimation(stepRewardPnl);
                        // When the server returns 0 coins, the amount is read back from the
                        // panel's coin label, which the index response filled. A non-numeric label
                        // throws, and the catch block below handles it.
                        if (timeAwardInfo.coin == 0) { //奖励个数已经查询了，但是这里没有
                            TextView coinTv = stepRewardPnl.findViewById(vip.qufenqian.redpacket.R.id.coinTv);
                            timeAwardInfo.coin = Integer.valueOf(coinTv.getText().toString());
                        }
                        // `result` means the claim went through. The popup's top button plays
                        // another ad, and only a completed ad claims the multiplied reward with
                        // the server's code and multiplier.
                        if (timeAwardInfo.result) {
                            QfqPopWindowModel qfqPopWindowModel = new QfqPopWindowModel().setAdCode("model_default_feed")
                                    .setRewardCount(timeAwardInfo.coin).setTopBtnMultiple(timeAwardInfo.multiple);
                            AdDialogHelper.showPopWindow(getActivity(), getPageName(), qfqPopWindowModel, result -> {
                                if (result.equals(qfqPopWindowModel.getTopBtnData())) {
                                    AdDialogHelper.loadAd(getActivity(), "walkcount_reward", result1 -> {
                                        if (result1) {
                                            AwardManager.getInstance().claim(getActivity(), getPageName(), ApiConfig.getBaseUrl(), timeAwardInfo.code, timeAwardInfo.multiple);
                                        }
                                    });
                                }
                            });
                            updateStepRewardView();
                        }
                    }
                    // The server message is shown for any parsed response, whether or not the
                    // claim succeeded.
                    ToastUtil2.showToast(getAppContext(), wrapper.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateStepRewardView();
            }

            @Override
            public void onErrorResponse(String errorMessage) {
                ToastUtil2.showToast(getActivity(), errorMessage);
                updateStepRewardView();
            }
        });
    }

    /**
     * 领取里程奖励
     */
    private void requestMileageAward(int mileage) {
        // Sends the milestone's kilometre value, the same number used in its view tag.
        JSONObject params = new JSONObject();
        try {
            params.put("mileage", mileage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance().request(ApiConfig.getBaseUrl(), "Walk/MileageAward", params, new JsonRequest.Listener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String responseJson = jsonObject == null ? "" : jsonObject.toString();
                    if (TextUtils.isEmpty(responseJson)) return;
                    DrBaseDataModel<TimeAwardInfo> wrapper = gson.fromJson(responseJson,
                            new TypeToken<DrBaseDataModel<TimeAwardInfo>>(){}.getType());
                    if (null == wrapper) return;
                    TimeAwardInfo timeAwardInfo = wrapper.model;
                    if (wrapper.status != 0 || timeAwardInfo == null) {
                        ToastUtil2.showToast(getAppContext(), wrapper.message);
                    } else {
                        if (timeAwardInfo.result) {
                            // On success the milestone is marked claimed (status 2) so it shows
                            // its check mark and stops pulsing. A coin count of 0 is replaced with
                            // the number shown on the milestone.
                            View view = getViewById(vip.qufenqian.redpacket.R.id.mileagePnl).findViewWithTag("mileagePnl_" + mileage);
                            if (view != null) {
                                MileageModel mileageModel = (MileageModel) view.getTag(vip.qufenqian.redpacket.R.id.mileage_pnl_data);
                                mileageModel.status = 2;
                                bindMileageItem(view, mileageModel);
                                if (timeAwardInfo.coin == 0) {
                                    TextView rewardTv = view.findViewById(vip.qufenqian.redpacket.R.id.rewardTv);
                                    timeAwardInfo.coin = Integer.valueOf(rewardTv.getText().toString());
                                }
                            }
                            // The same popup, ad and multiplied-claim sequence as the step reward,
                            // here under the mileage ad code.
                            QfqPopWindowModel qfqPopWindowModel = new QfqPopWindowModel().setAdCode("model_default_feed")
                                    .setRewardCount(timeAwardInfo.coin).setTopBtnMultiple(timeAwardInfo.multiple);
                            AdDialogHelper.showPopWindow(getActivity(), getPageName(), qfqPopWindowModel, result -> {
                                if (result.equals(qfqPopWindowModel.getTopBtnData())) {
                                    AdDialogHelper.loadAd(getActivity(), "mileage_reward", result1 -> {
                                        if (result1) {
                                            AwardManager.getInstance().claim(getActivity(), getPageName(), ApiConfig.getBaseUrl(),
                                                    timeAwardInfo.code, timeAwardInfo.multiple);
                                        }
                                    });
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateStepRewardView();
            }

            @Override
            public void onErrorResponse(String errorMessage) {
                ToastUtil2.showToast(getActivity(), errorMessage);
                updateStepRewardView();
            }
        });
    }

    /**
     * 步数变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeMessageHolder event) {
        try {
            // The event's code is the new step count. The view is only redrawn while the fragment
            // is attached to a live activity, but the service is updated in every case.
            walkCount = event.code;
            if (isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                updateWalkView();
            }
            pushStateToService();
        } catch (Exception e) {
        }
    }

    private void pushStateToService() {
        // The state is sent as "steps|coins", for example "3000|150"; nothing is sent before the
        // service is bound.
        if (walkingService != null) walkingService.updateSteps(walkCount + "|" + changeCoin);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to the service's own binder type, which only works for a local bind
        // of `WalkingService`.
        walkingService = (WalkingService.StepBinder) service;
        pushStateToService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected String getPageName() {
        return "showQfqDialogManager4MainWalkNativeFragment";
    }

    /**
     * 仅在 vip.qufenqian.luckywalk 包下显示签到提示图标
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowSignTipEvent body) {
        try {
            if (isAdded() && getActivity() != null && "vip.qufenqian.luckywalk".equals(getActivity().getPackageName())) {
                ImageView signTipIv = getViewById(vip.qufenqian.redpacket.R.id.signTipIv);
                if (signTipIv != null && signTipIv.getVisibility() != View.VISIBLE)
                    signTipIv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    private boolean isTimeAwardEnabled() {
        // Gates the first time-slot and video rewards in the index handling and in the
        // claim-button choice; as written, both stay off.
        return false;
    }

    @Override
    public int getLayoutId() {
        return vip.qufenqian.redpacket.R.layout.walk_fragment_walk_native;
    }

}
