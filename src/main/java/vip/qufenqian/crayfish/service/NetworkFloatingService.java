/*
 * Runs a service that shows a draggable overlay ball with network-saving stats and keeps one
 * ongoing notification. onCreate posts a notification, and the kind depends on whether the package
 * matches one of the wifi prefixes. Each start or bind schedules a repeating refresh that polls
 * the registered NetflowListener, and also tries to add the ball. The ball is added only when
 * settingMode, AdSwitch and overlay permission allow it. Stats arrive as a pipe-separated string
 * through FloatingBinder.updateStats, which updates the ball, the static rewardFlag and
 * coinAmount, and, for other packages, the notification text. The static settingMode, set by
 * initSettingOption, is read by updateNetflowShow and by the visibility listener registered with
 * FloatingWindowController.
 */
package vip.qufenqian.crayfish.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evtaza.sdk.tool.inner.AdSwitch;

import vip.qfq.component.util.QfqDensityUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.cleaner.boost.ScanRamActivity;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.application.AppUtils;
import vip.qufenqian.crayfish.callback.NetflowListener;
import vip.qufenqian.crayfish.function.netflow.NetflowShowDesktopGuideActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.promo.FloatingWindowController;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.crayfish.view.MyWaveProgressView;
import vip.qufenqian.netflowlibrary.R;

public class NetworkFloatingService extends Service {
    /**
     * 1 when the fifth field of the last non-empty stats string is "1", otherwise 0. For packages
     * other than the wifi ones, 0 makes updateFloatingVisibility remove the ball.
     */
    public static int rewardFlag = 0;
    private WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams windowParams;
    private NetflowListener netflowListener;

    private Handler handler;

    private NotificationManager notificationManager = null;
    private int notificationId;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews notificationViews;
    /**
     * -1 until initSettingOption sets it. 1 lets the ball show always, 2 makes it follow the
     * connection state, and any other value hides it.
     */
    public static int settingMode = -1;

    /**
     * Reward field of the last update, with "null" turned into "". For wifi packages an empty
     * value switches the ball to a speed-only display.
     */
    public static String coinAmount;

    public static String defaultFlavor = "default";
    public static String wifiFlavor = "fastwifi";

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is bound to the main looper, so the refresh runnables run on the UI thread.
        handler = new Handler(getMainLooper());
        // Wifi packages get the RemoteViews notification with shortcut buttons. Other packages get
        // a plain text notification that starts with an empty title.
        if (isWifiApp()) {
            showForegroundNotification();
        } else {
            showStatusNotification(new SpannableStringBuilder(""), "本次省流量: ");
        }
        Log.e("iws", "=================service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("iws", "=================service onStartCommand");
        scheduleRefresh();
        showFloatingView();
        // The redelivered intent is ignored, and each start adds another refresh chain; the
        // floating view is added once.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // Removing all callbacks ends every refresh chain. Nulling the handler also stops a
            // runnable that is already running from posting itself again, because it checks the
            // handler first.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != notificationBuilder) {
            notificationBuilder = null;
        }
        if (null != notificationManager) {
            notificationManager.cancel(notificationId);
            notificationManager = null;
        }
        if (null != floatingView) {
            floatingView.setVisibility(View.GONE);
            // windowManager is non-null here, because showFloatingView creates it before it ever
            // sets floatingView.
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("iws", "=================service onBind");
        // Binding also starts a refresh chain, and a view unless one is shown.
        scheduleRefresh();
        showFloatingView();
        return new FloatingBinder();
    }

    public class FloatingBinder extends Binder {
        private boolean started = false;

        public NetworkFloatingService getService() {
            return NetworkFloatingService.this;
        }

        /**
         * flow is "speed|time|reward|percent|flag|accumulate". A missing field falls back to "",
         * except percent, which falls back to "0". Example: "1.2KB/s|+5|0.30|45|1|12MB" gives
         * speed "1.2KB/s", time "+5", reward "0.30", percent 45, rewardFlag 1 and accumulate
         * "12MB". A null or empty flow leaves rewardFlag unchanged.
         */
        public void updateStats(String flow) {
            if (null == floatingView) {
                // The ball can still be null afterwards if the mode, the switch or the permission
                // forbid it. In that case only the notification part below runs.
                showFloatingView();
            }
            final String[] temp = TextUtils.isEmpty(flow)
                    ? new String[0]
                    : flow.split("\\|");
            String appspeed = temp.length > 0 ? temp[0] : "";
            String reward = temp.length > 2 ? temp[2] : "";
            String money = temp.length > 3 ? temp[3] : "0";
            String accumulate = temp.length > 5 ? temp[5] : "";
            if (!TextUtils.isEmpty(flow)) {
                rewardFlag = temp.length > 4 && "1".equals(temp[4]) ? 1 : 0;
            }

            if (null != floatingView) {
                String time = temp.length > 1 ? temp[1] : "";
                reward = "null".equalsIgnoreCase(reward) ? "" : reward;

                coinAmount = reward;

                TextView speedTv = floatingView.findViewById(R.id.speedTv);
                TextView coinTv = floatingView.findViewById(R.id.coinTv);
                MyWaveProgressView sinkingView = floatingView.findViewById(R.id.sinkingView);
                // A wifi package with no reward shows the speed in the coin text, hides the speed
                // text and draws the wave at 0.
                if (isWifiApp() && TextUtils.isEmpty(coinAmount)) {
                    coinTv.setText(appspeed);
                    speedTv.setVisibility(View.GONE);
                    sinkingView.setInfo(0, accumulate, reward);
                } else {
                    if (!TextUtils.isEmpty(reward) && !"null".equalsIgnoreCase(reward)) {
                        // "NaN" or an empty percent counts as 0. A percent of 100 or more replaces
                        // the reward text with the ball-full message.
                        float percent = !TextUtils.isEmpty(money) && !"NaN".equalsIgnoreCase(money) ? Float.valueOf(money) : 0;
                        sinkingView.setInfo(percent, accumulate, reward);
                        coinTv.setText(percent >= 100 ? "流量球满了" : reward);
                        speedTv.setText(appspeed);
                        speedTv.setVisibility(isWifiApp() ? View.VISIBLE : View.GONE);
                        // The time label only animates when it is non-empty and does not start
                        // with "0". For example, "+5" shows, while "0" and "0.00" do not.
                        if (!TextUtils.isEmpty(time) && !time.startsWith("0")) {
                            final TextView rewardView = floatingView.findViewById(R.id.infoTv3);
                            rewardView.setText(time);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.netflow_reward_fade_out);
                            rewardView.startAnimation(animation);
                            // The label is visible only between the start and the end of the
                            // fade-out. Afterwards it goes back to GONE until the next qualifying
                            // update.
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    rewardView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    rewardView.clearAnimation();
                                    rewardView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }
                }
            }
            // Packages other than the wifi ones mirror the stats into the notification. Exceptions
            // here are caught, so the ball update above still stands.
            if (!isWifiApp()) {
                try {
                    // A percent of at least 100 switches the title to the release prompt.
                    // Otherwise the title shows the running text, and both end with the reward.
                    boolean needReward = !TextUtils.isEmpty(money) && !"NaN".equalsIgnoreCase(money) && Float.valueOf(money) >= 100;
                    if (!TextUtils.isEmpty(flow)) {
                        rewardFlag = temp.length > 4 && "1".equals(temp[4]) ? 1 : 0;
                    }
                    String content = needReward ? "流量已满点击释放 | 已赚" + reward : "省流量赚钱已启动 | 已赚" + reward;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                    int textLength = ssb.length();
                    if (!TextUtils.isEmpty(reward)) {
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#f48f5c")), textLength - reward.length(), textLength - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // The subtitle carries the accumulated saving from the sixth field, or nothing
                    // when that field is missing.
                    showStatusNotification(ssb, "本次省流量: " + accumulate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isWifiApp() {
        return isWifiPackage(getPackageName());
    }

    /**
     * This is a prefix match against three package prefixes, so suffixed package names also count.
     * A null or empty name returns false.
     */
    public static boolean isWifiPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && (packageName.startsWith("vip.qufenqian.fastwifi")
                || packageName.startsWith("vip.qufenqian.allwifi")
                || packageName.startsWith("vip.qufenqian.powerwifi"));
    }


    /**
     * Losing overlay permission resets the mode to -1. With permission and no mode, it takes the
     * stored mode (1-3), else 1, and persists it. A mode that is set is never overwritten here.
     */
    public static void initSettingOption(Context context) {
        boolean hasPermission = PermissionManager.hasOverlayPermission(context);
        if (!hasPermission) {
            settingMode = -1;
        }
        if (hasPermission && settingMode == -1) {
            int stored = SpUtil.getInt(context, "netflow_setting_option");
            settingMode = stored >= 1 && stored <= 3 ? stored : 1;
            SpUtil.putInt(context, "netflow_setting_option", settingMode);
        }
    }

    /**
     * Mode 1 makes the ball visible and mode 2 ties it to isConnected. -1, 3 or any other value
     * hides it. The change reaches the ball through the listener that showFloatingView registers
     * with the controller.
     */
    public static void updateNetflowShow(boolean isConnected) {
        if (settingMode == 1) {
            FloatingWindowController.getInstance().setVisible(true);
        } else if (settingMode == 2) {
            FloatingWindowController.getInstance().setVisible(isConnected);
        } else {
            FloatingWindowController.getInstance().setVisible(false);
        }
    }


    /**
     * The first run happens after 800 ms, and then the runnable reposts itself every 1000 ms. It
     * still reposts when no listener is set, and it stops only once onDestroy nulls the handler.
     */
    private void scheduleRefresh() {
        if (null != handler) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != netflowListener) {
                        netflowListener.onNetflowChange();
                    }
                    if (null != handler) {
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 800);
        }
    }

    private void showFloatingView() {
        // Requires no ball shown yet, an enabled mode, the ad switch on, and overlay permission, or
        // nothing is shown.
        if (null == floatingView && (settingMode == 1 || settingMode == 2) && AdSwitch.getInstance().isSwitchOn() && PermissionManager.hasOverlayPermission(getApplicationContext())) {
            // The window params are built once, together with windowManager. Later re-added views
            // reuse them, so a position set by dragging survives a remove and re-add.
            if (null == windowManager) {
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowParams = new WindowManager.LayoutParams();
                windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                // The ball starts at 80% of screen width and 65% of screen height from the
                // top-left corner. For example, on 1080x1920 that gives x 864 and y 1248.
                windowParams.y = (int) (QfqDensityUtil.getScreenHeight(getApplicationContext()) * 0.65);
                windowParams.x = (int) (QfqDensityUtil.getScreenWidth(getApplicationContext()) * 0.8);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O onward, apps that are not system apps must use
                    // TYPE_APPLICATION_OVERLAY for overlay windows. Earlier versions take
                    // TYPE_SYSTEM_ALERT.
                    windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                // FLAG_NOT_FOCUSABLE keeps key input going to whatever app is underneath the ball.
                windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
                windowParams.format = PixelFormat.TRANSPARENT;
            }

            // A new view is inflated and added, and a visibility listener is registered with it.
            floatingView = View.inflate(getApplicationContext(), R.layout.netflow_view_network_stats, null);
            FloatingTouchListener floatingTouchListener = new FloatingTouchListener();
            floatingView.setOnTouchListener(floatingTouchListener);

            windowManager.addView(floatingView, windowParams);
            NetworkFloatingService service = this;
            // Each newly added view registers one more listener. The lambda calls back into this
            // service instance.
            FloatingWindowController.getInstance().registerVisibilityListener(value -> service.updateFloatingVisibility(value));
        }
    }

    /**
     * Hides the ball when the mode is not 1 or 2, when the switch is off, when a wifi package is
     * in the foreground, or when another package has rewardFlag 0. For packages other than the
     * wifi ones it also removes the view, so the next updateStats re-adds it. Otherwise visibility
     * follows isConnected. Any exception is swallowed.
     */
    private void updateFloatingVisibility(boolean isConnected) {
        try {
            if (null == floatingView) {
                return;
            }

            if ((settingMode != 1 && settingMode != 2) || !AdSwitch.getInstance().isSwitchOn()
                    || (isWifiApp() && QfqSystemUtil.isAppOnForeground(getApplicationContext()))
                    || (!isWifiApp() && rewardFlag == 0)) {
                floatingView.setVisibility(View.GONE);

                if (!isWifiApp()) {
                    windowManager.removeView(floatingView);
                    floatingView = null;
                }
            } else {
                if (null != floatingView) {
                    floatingView.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves the ball by raw-coordinate deltas while dragging and treats a quick release as a tap.
     */
    public class FloatingTouchListener implements View.OnTouchListener {
        private int lastTouchX;
        private int lastTouchY;

        long downTime = 0;
        long lastTapTime = 0;
        int downX = 0;
        int downY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currentX = (int) event.getRawX();
                    int currentY = (int) event.getRawY();
                    // The deltas are measured from the previous event, not from the down point.
                    // Each move therefore shifts the shared params by only the distance since the
                    // last event.
                    int dx = currentX - lastTouchX;
                    int dy = currentY - lastTouchY;
                    lastTouchX = currentX;
                    lastTouchY = currentY;
                    windowParams.x = windowParams.x + dx;
                    windowParams.y = windowParams.y + dy;
                    if (null != windowManager) {
                        windowManager.updateViewLayout(v, windowParams);
                        consume = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    long currentTime = System.currentTimeMillis();
                    // A short tap, at most once per second, opens the app when it is in the background
                    if ((currentTime - downTime) < 300) {
                        // Besides the 300 ms limit, a tap needs at least 1 s since the last one,
                        // or no earlier tap. The release point must not be left of or above the
                        // down point, and the app must be in the background. For example, a down
                        // at (500,800) and an up at (502,801) after 120 ms qualifies, but an up at
                        // (498,801) does not.
                        if (((currentTime - lastTapTime) > 1000 || lastTapTime == 0) && ((downX - (event.getRawX())) <= 0) && ((downY - (event.getRawY())) <= 0) && !QfqSystemUtil.isAppOnForeground((getApplicationContext()))) {
                            lastTapTime = System.currentTimeMillis();
                            // Wifi packages open the desktop guide activity. Other packages open
                            // the app through createLaunchIntent.
                            if (isWifiApp()) {
                                Intent intent = new Intent(NetworkFloatingService.this, NetflowShowDesktopGuideActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            } else {
                                Intent intent = createLaunchIntent();
                                startActivity(intent);
                            }
                        }

                    }
                    break;
            }
            return consume;
        }
    }


    /**
     * The refresh chain polls this listener about once a second. Setting a new one swaps the
     * target for the next tick.
     */
    public void setNetflowListener(NetflowListener netflowListener) {
        this.netflowListener = netflowListener;
    }

    private void showForegroundNotification() {
        // When AppUtils.keepLiveEnabled is set, this method posts no notification and does not
        // enter the foreground.
        if (AppUtils.keepLiveEnabled) {
            return;
        }

        if (null == notificationBuilder) {
            // The id 1001 is shared with showStatusNotification, so both paths post to the same
            // notification.
            notificationId = 1001;
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationViews = new RemoteViews(this.getPackageName(), R.layout.view_netflow_notification_fastwifi);

            notificationBuilder = new NotificationCompat.Builder(this, "netflow").setSmallIcon(R.drawable.netflow_notification_small)
                    .setOngoing(true)
                    .setPriority(NotificationManager.IMPORTANCE_MAX)
                    .setOnlyAlertOnce(true).setVibrate(new long[]{0L}).setSound(null)
                    .setAutoCancel(false);

            // The three buttons carry NETFLOW_ACTION 1, 2 and 3. The third is sent as a broadcast
            // to NotificationClickReceiver instead of opening an activity.
            Intent scanRamIntent = new Intent(this, ScanRamActivity.class);
            scanRamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            scanRamIntent.putExtra("NETFLOW_ACTION", 1);

            Intent junkIntent = new Intent(this, JunkActivity.class);
            junkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            junkIntent.putExtra("NETFLOW_ACTION", 2);

            Intent flashlightIntent = new Intent(this, NotificationClickReceiver.class);
            flashlightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            flashlightIntent.putExtra("NETFLOW_ACTION", 3);

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
            try {
                Class<?> mainActivity = Class.forName("vip.qufenqian.crayfish.function.MainActivity");
                taskStackBuilder.addParentStack(mainActivity);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            taskStackBuilder.addNextIntent(scanRamIntent);
            taskStackBuilder.addNextIntent(junkIntent);

            // Request codes come from uptime divided by a different divisor for each button. For
            // example, at 3,030,000 ms the codes are 3030, 3000 and 2970, and the red-packet code
            // is 2941.
            notificationViews.setOnClickPendingIntent(R.id.scanRamTv, PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis() / 1000, scanRamIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationViews.setOnClickPendingIntent(R.id.cleanerTv, PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis() / 1010, junkIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationViews.setOnClickPendingIntent(R.id.flashLightTv, PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis() / 1020, flashlightIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // The red-packet button is wired before the notification is built, so the first posted
            // notification already includes it.
            updateRedPacketButton();

            notificationBuilder.setCustomContentView(notificationViews);
            notificationBuilder.setCustomBigContentView(notificationViews);

            Notification notification = notificationBuilder.build();

            // The notification is posted first. On O and later the same notification is then used
            // for startForeground, while on older versions it stays an ordinary notification.
            notificationManager.notify(notificationId, notification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(notificationId, notification);
            }
        }
    }

    /**
     * With AdSwitch on, the red-packet icon opens the launch intent with NETFLOW_ACTION 4. With it
     * off, the click is cleared and the icon is made INVISIBLE, so its layout space stays
     * reserved.
     */
    private void updateRedPacketButton() {
        if (null != notificationViews) {
            if (AdSwitch.getInstance().isSwitchOn()) {
                Intent redpacketIntent = createLaunchIntent();
                redpacketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                redpacketIntent.putExtra("NETFLOW_ACTION", 4);
                notificationViews.setOnClickPendingIntent(R.id.redpacketIv, PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis() / 1030, redpacketIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                notificationViews.setViewVisibility(R.id.redpacketIv, View.VISIBLE);
            } else {
                notificationViews.setOnClickPendingIntent(R.id.redpacketIv, null);
                notificationViews.setViewVisibility(R.id.redpacketIv, View.INVISIBLE);
            }
        }
    }

    /**
     * The first call builds the notification with a launch content intent and enters the
     * foreground on O and later. Later calls only change the title, text and timestamp and post
     * again under the same id.
     */
    private void showStatusNotification(SpannableStringBuilder title, String subTitle) {
        if (null == notificationBuilder) {
            notificationId = 1001;
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this, "netflow").setSmallIcon(R.drawable.netflow_notification_small)
                    .setOngoing(true).setTicker("流量赚钱·上网省流量还赚钱").setContentTitle(title)
                    .setContentText(subTitle).setSubText("上网省流量还赚钱")
                    .setPriority(NotificationManager.IMPORTANCE_MAX).setOnlyAlertOnce(true).setVibrate(new long[]{0})
                    .setSound(null).setAutoCancel(false);

            Intent intent = createLaunchIntent();
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(notificationId, notification);

            }
        } else {
            // The builder is reused, so the content intent and flags from the first build carry
            // over into every update.
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(subTitle);
            notificationBuilder.setWhen(System.currentTimeMillis());

            Notification notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Prefers the package manager's launch intent for this package and falls back to an explicit
     * MainActivity component. Either way the result is MAIN/LAUNCHER, and setFlags replaces any
     * flags it already had.
     */
    private Intent createLaunchIntent() {
        Intent intent = null;
        try {
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (null != intent) {
                intent.setPackage(null);
            }
        } catch (Exception ex) {
        }
        if (null == intent) {
            intent = new Intent();
            intent.setClassName(this, "vip.qufenqian.crayfish.function.MainActivity");
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        //FLAG_ACTIVITY_NEW_TASK 从 Service 启动一个全新 Activity 需要设置
        //FLAG_ACTIVITY_RESET_TASK_IF_NEEDED 如果 Activity 已存在，会回退下
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
