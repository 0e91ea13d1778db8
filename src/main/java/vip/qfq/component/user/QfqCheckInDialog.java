/*
 * Runs the daily check-in popup as a full-screen activity: it shows a rotating broadcast line and
 * a feed ad, then fills the seven-day streak, the close button and two check-in buttons from the
 * home-setting model that the user manager publishes. onCreate wires the views, asks for fresh
 * settings when the caller has not passed any, and calls fillData each time a model is accepted. A
 * normal check-in posts to the server and shows a reward dialog, whose double-reward button plays
 * a video and then posts the multiplier code that the check-in response stored. A handler drives
 * the broadcast loop and an optional five-second auto-click, and onDestroy cancels both along with
 * the countdown timer.
 */
package vip.qfq.component.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.inner.HttpHelper;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.DialogManager;
import com.evtaza.sdk.tool.view.round.widget.GeneralRoundFrameLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiqu.sdklibrary.utils.ToastUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.common.StatisticsEvent;
import vip.qfq.component.R;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.storage.QfqHomeSettingModel;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qfq.component.util.QfqPreferencesUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqTimeUtil;
import vip.qfq.component.util.StatusBarUtil;

/**
 * Activity styled as a dialog; every close path goes through the overridden finish so that no exit
 * animation plays.
 */
public class QfqCheckInDialog extends AppCompatActivity {
    /**
     * Used as the Context for toasts, intents and time formatting inside the anonymous listeners.
     */
    Context context = this;

    private TextView broastTv; //播报
    private ImageButton iv_close; //关闭弹窗
    private ImageView day1Iv,day2Iv,day3Iv,day4Iv,day5Iv,day6Iv,day7Iv; //1-7天标识
    private ImageButton btn_red_packet; //签到拿红包按钮
    private Button btn_normal; //普通签到
    private TextView highRewardTv; // 最高奖励提示

    /**
     * Null until the first accepted model arrives; fillData, the click handlers and sendStatistics
     * all read it, so they must only run after it is set.
     */
    private QfqHomeSettingModel value;//签到等接口返回的数据
    /**
     * Only one timer is kept: fillData cancels the old one before it starts a new one, and
     * onDestroy cancels whatever is left.
     */
    private CountDownTimer countDownTimer;//倒计时
    private GeneralRoundFrameLayout ad_container; //模板广告容器

    /**
     * Holds the last scheduled broadcast task, so that a reschedule or onDestroy can remove
     * exactly that task from the handler.
     */
    private Runnable mRunnable;//随机播报收入
    private int mNextDelay = 0;
    /**
     * Created during construction, so it posts to the main thread's looper; the broadcast, the
     * auto-click and their removal all share this one instance.
     */
    private Handler handler = new Handler();

    /**
     * When false, the first model the observer receives is treated as stale and skipped while a
     * refresh is requested.
     */
    private boolean isLatestData = false;

    private DialogManager dialogManager;

    /**
     * Creates the dialog manager on first use only; onDestroy destroys it only if it was ever
     * created.
     */
    public DialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = BrowserLauncher.createDialogManager();
        }

        return dialogManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made transparent before super.onCreate and setContentView run.
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qfq_check_in_3);
        
        // initView must run before randomBroast, which writes to broastTv at once.
        initView();
        randomBroast();

        Intent intent = getIntent();
        if (intent != null) {
            isLatestData = intent.getBooleanExtra("isLatestData", isLatestData);
        }

        // No fresh data from the caller, so a refresh is requested here and its result arrives
        // through the observer below.
        if (!isLatestData) {
            QfqUserManager.getInstance().refreshSetting(null, 0);
        }

        // With a refresh pending, the first delivered value is dropped and the flag is flipped;
        // later non-null values replace the model and redraw the popup. When the caller passed
        // true, every value, the first included, is drawn.
        QfqUserManager.getInstance().getHomeSetting().observe(this, homeSetting -> {
            if (!isLatestData) {
                isLatestData = true;
                return;
            }

            if (homeSetting != null) {
                value = homeSetting;
                fillData();
            }
        });

        // Ad width is the screen width less 76dp in pixels; for example a 1080px screen at density
        // 3 gives 1080 - 228 = 852px.
        QfqAdLoaderUtil.loadFeed(this, ad_container,
                QfqDensityUtil.getScreenWidth(this) - QfqDensityUtil.dip2px(this, 76), 0,
                "checkin_feed", null);
    }

    /**
     * Only looks up the views; no listener is attached until fillData has a model.
     */
    private void initView(){
        broastTv = findViewById(R.id.broastTv);
        iv_close = findViewById(R.id.iv_close);

        day1Iv = findViewById(R.id.day1Iv);
        day2Iv = findViewById(R.id.day2Iv);
        day3Iv = findViewById(R.id.day3Iv);
        day4Iv = findViewById(R.id.day4Iv);
        day5Iv = findViewById(R.id.day5Iv);
        day6Iv = findViewById(R.id.day6Iv);
        day7Iv = findViewById(R.id.day7Iv);

        btn_red_packet = findViewById(R.id.btn_red_packet);
        highRewardTv = findViewById(R.id.highRewardTv);
        btn_normal = findViewById(R.id.btn_normal);
        ad_container = findViewById(R.id.ad_container);
    }

    /**随机播报**/
    private void randomBroast(){
        // Builds one broadcast line, shows it, and reschedules itself, so the loop runs until
        // onDestroy removes the pending task.
        Random random = new Random();
        //随机6位字母
        String randomLetter = "";
        for (int i = 0; i < 6; i++)
        {
            // Math.random()*26 lies in [0,26), so adding 97 and truncating gives codes 97 to 122,
            // the lowercase letters a to z.
            int intVal = (int)(Math.random()*26+97);
            randomLetter = randomLetter + (char)intVal;
        }
        //随机三位数
        int min=100; int max=999;
        // nextInt(899) + 100 gives 100 to 998, so the number always has three digits, and the
        // colour span below depends on that.
        int randomNumber=random.nextInt(max-min)+min;
        //收益数字
        int value = random.nextInt(100);
        String incomeStr = "1";
        if (value <= 15){
            incomeStr = "6";
        }else  if (value > 15 && value <= 23.75){
            incomeStr = "5.25";
        }else  if (value > 23.75 && value <= 32.5){
            incomeStr = "4.12";
        }else  if (value > 32.5 && value <= 41.25){
            incomeStr = "3.88";
        }else  if (value > 41.25 && value <= 61.25){
            incomeStr = "2.16";
        }else  if (value > 61.25 && value <= 70){
            incomeStr = "2.24";
        }else  if (value > 70 && value <= 80){
            incomeStr = "1.88";
        }
        //组合字符串
        String incomeStr1 = "趣友"+randomLetter+randomNumber+" "+"获得"+ incomeStr+"元红包";
        //局部修改颜色
        SpannableStringBuilder style = new SpannableStringBuilder(incomeStr1);
        // Index 14 is where the amount begins: 2 prefix characters, 6 letters, 3 digits, one space
        // and 2 more characters; for "5.25" the span covers indexes 14 to 18.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB821")),14,14+incomeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        broastTv.setText(style);

        int minDelay=2; int maxDelay=5;
        // Next delay is 2 to 5 seconds, both ends included, since nextInt(4) gives 0 to 3.
        mNextDelay = random.nextInt(maxDelay-minDelay+1)+minDelay;
        if(mRunnable != null){
            handler.removeCallbacks(mRunnable);
        }
        // The pending task is removed before the new one is posted, so only one broadcast loop is
        // ever queued.
        handler.postDelayed(mRunnable = () -> randomBroast(), mNextDelay * 1000);
    }

    /**数据填充**/
    private void fillData(){
        //是否可以关闭弹窗
        if(value.getCheckinCloseAble() == 1){//可关闭
            // The close icon is shown only when the flag is exactly 1; any other value hides it.
            iv_close.setVisibility(View.VISIBLE);
        }else{
            iv_close.setVisibility(View.GONE);
        }

        //连续签到天数
        int keepDays = value.getCheckinKeepDays();
        // fillData runs again when the countdown ends and whenever a new model arrives, so the
        // listeners and the auto-click are replaced each time.
        String keepDayText = "";
        // Marks days 1 to keepDays as collected, up to 7; any other value marks none. Icons are
        // only ever set to the collected image here, never reset. Only streaks of 3 and 7 get a
        // top-reward text.
        switch (keepDays){
            case 1:
                day1Iv.setBackgroundResource(R.drawable.tian1_get);
                break;
            case 2:
                day1Iv.setBackgroundResource(R.drawable.tian1_get);
                day2Iv.setBackgroundResource(R.drawable.tian2_get);
                break;
            case 3:
                day1Iv.setBackgroundResource(R.drawable.tian1_get);
                day2Iv.setBackgroundResource(R.drawable.tian2_get);
                day3Iv.setBackgroundResource(R.drawable.tian3_get);
                keepDayText = "最高3元";
                break;
            case 4:
                day1Iv.setBackgroundResource(R.drawable.tian1_get);
                day2Iv.setBackgroundResource(R.drawable.tian2_get);
                day3Iv.setBackgroundResource(R.drawable.tian3_get);
                day4Iv.setBackgroundResource(R.drawable.tian4_get);
                break;
            case 5:
                day1Iv.setBackgroundResource(R.drawable.tian1_get);
                day2Iv.setBackgroundResource(R.drawable.tian2_get);
                day3Iv.setBackgroundResource(R.drawable.tian3_get);
                day4Iv.setBackgroundResource(R.drawable.tian4_get);
                day5Iv.setBackgroundResource(R.drawable.tian5_get);
                break;
            case 6:
                day1Iv.setBackgroundResource(R.drawable.tian1_get);
                day2Iv.setBackgroundResource(R.drawable.tian2_get);
                day3Iv.setBackgroundResource(R.drawable.tian3_get);
                day4Iv.setBackgroundResource(R.drawable.tian4_get);
                day5Iv.setBackgroundResource(R.drawable.tian5_get);
                day6Iv.setBackgroundResource(R.drawable.tian6_get);
                break;
            case 7:
                day1Iv.setBackgroundResource(R.drawable.tian1_get);
                day2Iv.setBackgroundResource(R.drawable.tian2_get);
                day3Iv.setBackgroundResource(R.drawable.tian3_get);
                day4Iv.setBackgroundResource(R.drawable.tian4_get);
                day5Iv.setBackgroundResource(R.drawable.tian5_get);
                day6Iv.setBackgroundResource(R.drawable.tian6_get);
                day7Iv.setBackgroundResource(R.drawable.tian7_get);
                keepDayText = "最高6元";
                break;
        }


        // Every button first cancels the pending auto-click, so a manual choice cannot be followed
        // by a second, automatic one.
        iv_close.setOnClickListener(v -> {
            if(mClickRunnable != null){
                handler.removeCallbacks(mClickRunnable);
            }
            sendStatistics(0,"关闭按钮点击");
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        /*普通签到*/
        btn_normal.setOnClickListener(v -> {
            if(mClickRunnable != null){
                handler.removeCallbacks(mClickRunnable);
            }


            // Records in preferences that a normal check-in was chosen, before the request is
            // sent.
            QfqPreferencesUtil.putBoolean(this,"normal_red_package",true);

            sendStatistics(0,"普通签到点击");

            // checkinType 0 marks this as the normal, non-red-packet check-in.
            JSONObject params = new JSONObject();

            try {
                params.put("checkinType", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A null response does nothing, so the activity stays open. A non-zero status or a
            // JSON error shows a toast and closes it, as does a network error.
            AdSwitch.getInstance()
                    .request(ApiAddress.getQfqHomeApi(), "Home/Checkin", params, new HttpHelper.ResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    int status = response.getInt("status");
                                    //获取成功
                                    if (status == 0){
                                        JSONObject model = response.getJSONObject("model");
                                        int coin = model.optInt("coin");
                                        JSONObject mutiple = model.getJSONObject("mutiple");
                                        int multiple = mutiple.optInt("mutiple");

                                        // Stored for multipleDo, which sends it back when the user
                                        // asks for the doubled reward.
                                        multipleCode = mutiple.optString("key");

                                        JSONObject ext = response.getJSONObject("ext");
                                        double cash = ext.optDouble("cash");
                                        int coinResponse = ext.getInt("coin");
                                        // For example coin 5000 and cash 0.5 give "5000≈0.5元".
                                        coinDesc = coinResponse+"≈"+cash+"元";
                                        sendStatistics(coin,"签到成功");
                                        // The reward dialog is described as a JSON string;
                                        // multipleCount is the server multiple plus one, so a
                                        // multiple of 2 shows 3.
                                        getDialogManager().show(QfqCheckInDialog.this,0,"{" +
                                                "\"iconUrl\":\"\"," +
                                                "\"title\":\"获得奖励\"," +
                                                "\"hasReward\":1," +
                                                "\"desc\":\"\"," +
                                                "\"rewardCount\":\"+"+coin+"\"," +
                                                "\"rewardUnit\":\"金币\"," +
                                                "\"adCode\":\"checkin_direct_feed\"," +
                                                "\"adType\":0," +
                                                "\"coinDesc\":\""+coinDesc+"\"," +
                                                "\"channel\":\"\"," +
                                                "\"noIntercept\":0," +
                                                "\"taskId\":\"\"," +
                                                "\"actionId\":\"\"," +
                                                "\"text1\":\"\"," +
                                                "\"text2\":\"\"," +
                                                "\"text3\":\"\"," +
                                                "\"topButtonInfo\":{" +
                                                "\"text\":\"奖励翻倍\"," +
                                                "\"data\":\"double\"," +
                                                "\"multipleCount\":"+(multiple+1) +
                                                "}," +
                                                "\"bottomButtonInfo\":null," +
                                                "\"topCloseButton\":{" +
                                                "\"time\":3," +
                                                "\"data\":\"inherit\"" +
                                                "}," +
                                                "\"extraButton\":null" +
                                                "}", new DialogManager.DialogListener() {
                                            // Closing the reward dialog closes the check-in popup
                                            // too.
                                            @Override
                                            public void onDialogClose() {
                                                finish();
                                            }

                                            @Override
                                            public void onDialogButtonClick(String href, String adEvents) {
                                                // The double button opens the given link and starts
                                                // the rewarded video; the doubled reward itself is
                                                // only requested after the video succeeds.
                                                BrowserLauncher.open(href);
                                                showVideo();
                                                sendStatistics(coin,"普通签到-翻倍奖励点击");
                                            }
                                        });

                                    }else {
                                        // getString throws if msg is absent, which falls through
                                        // to the JSONException branch with its generic message.
                                        String msg = response.getString("msg");
                                        if (TextUtils.isEmpty(msg)){
                                            msg = "签到失败，请稍后再试";
                                        }
                                        ToastUtil.showToast(context, msg);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(context, "签到失败，请稍后再试");
                                    finish();
                                }

                            }
                        }

                        @Override
                        public void onErrorResponse(String ex) {
                            ToastUtil.showToast(context, "签到失败，请稍后再试");
                            finish();
                        }
                    });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        /*签到拿红包*/
        btn_red_packet.setOnClickListener(v -> {
            if(mClickRunnable != null){
                handler.removeCallbacks(mClickRunnable);
            }

            // With no countdown left, the red-packet flow opens in a new activity with no
            // animation; otherwise only the event is recorded. Both cases then finish.
            if(value.getCheckinCountdown() == 0){
            sendStatistics(0,"红包签到点击");

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setClass(context, QfqCheckInPacketDialog.class);
            startActivity(intent);
            }else{
                sendStatistics(0,"赚取更多金币点击");
            }

            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //5 秒后自动点击红包按钮
        if(value.isIsautocheckin()){
            if(mClickRunnable != null){
                handler.removeCallbacks(mClickRunnable);
            }
            // Runs the red-packet click by itself after 5000 ms. Unlike the manual click, it
            // finishes only on the countdown-zero branch and leaves the popup open on the other.
            handler.postDelayed(mClickRunnable = () -> {
                // The countdown is read when the task fires, not when it is scheduled, so a timer
                // that reaches zero in those 5 seconds changes the outcome.
                if(value.getCheckinCountdown() == 0){
                sendStatistics(0,"红包签到点击");

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(context, QfqCheckInPacketDialog.class);
                startActivity(intent);
                finish();
                }else{
                sendStatistics(0,"赚取更多金币点击");
                }
            }, 5000);
        }

        //按钮可点击状态
        if(value.getCheckinCountdown() != 0){
            // A check-in is not yet allowed: the red-packet button switches to its "more" image
            // and the normal button stays disabled.
            btn_red_packet.setBackgroundResource(R.drawable.sign_more_btn);

            btn_normal.setEnabled(false);
            btn_normal.setVisibility(View.VISIBLE);
            highRewardTv.setVisibility(View.GONE);

            // With no check-ins remaining the normal button is hidden; otherwise it shows the time
            // until the next one and counts down.
            if(value.getCheckinRemain() == 0){
                btn_normal.setVisibility(View.GONE);
            }else{
                btn_normal.setText("距离下次签到："+
                        QfqTimeUtil.getInstance(context).timeConversion(value.getCheckinCountdown()));

                //距离下次签到倒计时
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                // The countdown is in seconds and is turned into milliseconds with one tick per
                // second; each tick formats whole seconds, so 65400 ms shows as 65.
                countDownTimer = new CountDownTimer(value.getCheckinCountdown()*1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btn_normal.setText("距离下次签到："+
                                QfqTimeUtil.getInstance(context).timeConversion((int)millisUntilFinished/1000));
                    }

                    @Override
                    public void onFinish() {
                        // Setting the countdown to zero and calling fillData again moves the popup
                        // into the check-in-allowed branch.
                        value.setCheckinCountdown(0);
                        fillData();
                    }
                }.start();
            }

            sendStatistics(0,"签到弹窗展示");

        }else{
            //不是空，赋值
            if(!QfqStringUtil.isStringEmpty(keepDayText)){
                // Filled only for streaks of 3 or 7 days; for other streaks this view keeps
                // whatever visibility it already had.
                highRewardTv.setText(keepDayText);
                highRewardTv.setVisibility(View.VISIBLE);
            }
            //是否可普通签到
            if(value.isIscheckin()){
                //普通签到button
                btn_normal.setEnabled(true);
                btn_normal.setVisibility(View.VISIBLE);
            }else{
                btn_normal.setVisibility(View.GONE);
            }

            // The popup-shown event is sent in both branches, so it fires again each time fillData
            // runs.
            sendStatistics(0,"签到弹窗展示");
        }
    }

    /**
     * Both fields are set by the normal check-in response, and multipleCode is read later by
     * multipleDo.
     */
    String multipleCode;
    String coinDesc;

    /**
     * The multiplier request is sent only when the video reports success; on failure the popup
     * stays as it is.
     */
    final void showVideo() {
        QfqAdLoaderUtil.loadVideo(this, 4, "checkin_multiple_reward", success -> {
            if (success) {
                multipleDo();
            }
        });
    }

    private void multipleDo() {
        // Sends back the key from the check-in response; if no check-in has succeeded it is still
        // null.
        JSONObject params = new JSONObject();

        try {
            params.put("code", multipleCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdSwitch.getInstance()
                .request(ApiAddress.getQfqHomeApi(), "Charge/MultipleDo", params, new HttpHelper.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A non-zero status, a missing model or zero coins each close the popup
                        // without showing a dialog.
                        int status = response.optInt("status");
                        if (status != 0) {
                            finish();
                            return;
                        }

                        JSONObject model = response.optJSONObject("model");
                        if (model == null) {
                            finish();
                            return;
                        }

                        int coin = model.optInt("coin");
                        if (coin == 0) {
                            finish();
                            return;
                        }

                        try {
                            // If ext is absent, the exception is caught below and only printed, so
                            // no dialog appears and the popup stays open.
                            JSONObject ext = response.optJSONObject("ext");
                            double cash = ext.optDouble("cash");
                            int coinResponse = ext.getInt("coin");


                            // This local value replaces the field only within this method, so the
                            // field still holds the first check-in's text.
                            String coinDesc = coinResponse + "≈" + cash + "元";

                            // This dialog has a close button shown after 3 and no double button,
                            // so the doubling cannot be chained.
                            getDialogManager().show(QfqCheckInDialog.this, 0, "{" +
                                    "\"iconUrl\":\"\"," +
                                    "\"title\":\"获得奖励\"," +
                                    "\"hasReward\":1," +
                                    "\"desc\":\"\"," +
                                    "\"rewardCount\":\"+" + coin + "\"," +
                                    "\"rewardUnit\":\"金币\"," +
                                    "\"adCode\":\"checkin_direct_feed\"," +
                                    "\"adType\":0," +
                                    "\"coinDesc\":\"" + coinDesc + "\"," +
                                    "\"channel\":\"\"," +
                                    "\"noIntercept\":0," +
                                    "\"taskId\":\"\"," +
                                    "\"actionId\":\"\"," +
                                    "\"text1\":\"\"," +
                                    "\"text2\":\"\"," +
                                    "\"text3\":\"\"," +
                                    "\"closeButton\":{" +
                                    "\"visible\":1," +
                                    "\"time\":3," +
                                    "\"data\":\"inherit\"" +
                                    "}," +
                                    "\"extraButton\":null" +
                                    "}", new DialogManager.DialogListener() {
                                @Override
                                public void onDialogClose() {
                                    finish();
                                }

                                @Override
                                public void onDialogButtonClick(String href, String adEvents) {

                                }
                            });
                        } catch (Exception e) {
                            // Any failure while reading ext or showing the dialog is only printed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String ex) {
                        finish();
                    }
                });
    }



    /**
     * Reads the model, so it must be called only after value is set; the popup type is "can check
     * in" exactly when the countdown is zero.
     */
    final void sendStatistics(int goldNum,String events){
        StatisticsEvent statisticsEvent = StatisticsEvent.create("checkinWindows")
                .put("checkin_times",value.getCheckinTimes())
                .put("continuous_checkin_days",value.getCheckinKeepDays())
                .put("account_coins",QfqUserManager.getInstance().getCoin())
                .put("windows_type",value.getCheckinCountdown() != 0 ? "不可签到":"可签到");

        // A gold amount of zero is left out of the event instead of being sent as 0.
        if(goldNum != 0){
            statisticsEvent.put("checkin_goldearned_number",goldNum);
        }

        // Empty event names are left out too, so the event always carries the base fields.
        if(!QfqStringUtil.isStringEmpty(events)){
            statisticsEvent.put("checkin_event",events);
        }

        statisticsEvent.send();
    }
    /**
     * Holds the pending auto-click so that any button, a later fillData or onDestroy can cancel
     * it.
     */
    private Runnable mClickRunnable;//按钮自动点击

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these removals, the self-posting broadcast task and the auto-click would still
        // run on the handler after the activity is gone.
        if(mRunnable != null){
            handler.removeCallbacks(mRunnable);
        }
        if(mClickRunnable != null){
            handler.removeCallbacks(mClickRunnable);
        }

        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        // Only a manager created through getDialogManager exists here to be destroyed.
        if (dialogManager != null) {
            dialogManager.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that every close path skips the exit animation.
        overridePendingTransition(0, 0);
    }

}
