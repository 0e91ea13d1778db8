/*
 * Keeps an ongoing notification that shows today's step count while step counting runs. On O and
 * later, onCreate posts a placeholder and enters the foreground. onStartCommand starts StepSensor,
 * and bound clients push "count|cash" strings through StepBinder.updateSteps, which posts again
 * under id 1001. onDestroy cancels that notification and leaves the foreground.
 */
package vip.qufenqian.crayfish.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;

import com.qq.e.R;

import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.promo.StepSensor;

public class WalkingService extends Service {

    private NotificationManager notificationManager = null;
    private int notificationId;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below O nothing is posted here, so the first notification appears only on the first
            // updateSteps call.
            showStepNotification(new SpannableStringBuilder("今日步数: --"), "您有一个红包待领取");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != notificationBuilder) {
            notificationBuilder = null;
        }
        if (null != notificationManager) {
            notificationManager.cancel(notificationId);
            notificationManager = null;
        }
        // stopForeground is called on every version, even though startForeground is only reached
        // on O and later.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new StepBinder();
    }

    public class StepBinder extends Binder {
        /**
         * This starts as "", so an empty first string counts as a repeat and is skipped.
         */
        private String lastSteps = "";

        /**
         * steps is "count|cash". A repeat of the last string is ignored, and a null string fails
         * in split and is caught; later strings are still shown.
         */
        public void updateSteps(String steps) {
            try {
                if (TextUtils.equals(lastSteps, steps)) {
                    return;
                }
                lastSteps = steps;
                String[] temp = steps.split("\\|");
                // The first field is the step count shown in the title, and "0" is used when no
                // field exists.
                String cashAmount = temp.length > 0 ? temp[0] : "0";
                String cash = temp.length > 1 ? temp[1] : "";

                SpannableStringBuilder ssb = new SpannableStringBuilder("今日步数: " + cashAmount + "步");
                int textLength = ssb.length();
                if (!TextUtils.isEmpty(cashAmount)) {
                    // The span covers the count but not the trailing unit character. For "1234" in
                    // a title of length L, it runs from L-5 to L-1, which is exactly the four
                    // digits.
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#f48f5c")), textLength - cashAmount.length() - 1, textLength - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                showStepNotification(ssb, "您有一个红包待领取");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showStepNotification(SpannableStringBuilder title, String subTitle) {
        // The first call builds and posts the notification. Later calls only update the title,
        // text and timestamp under the same id.
        if (null == notificationBuilder) {
            notificationId = 1001;
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this, "netflow").setSmallIcon(vip.qfq.normal.R.mipmap.ic_launcher)
                    .setOngoing(true).setTicker(getResources().getString(R.string.app_name) + " · 边玩边赚").setContentTitle(title)
                    .setContentText(subTitle).setSubText("边玩边赚")
                    .setVibrate(new long[]{0}).setSound(null).setPriority( //设置该通知优先级
                            NotificationCompat.PRIORITY_MAX).setOnlyAlertOnce(true).setAutoCancel(false);

            // Tapping the notification opens MainActivity in a new task, or brings its existing
            // task forward.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setClass(this, MainActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);
            // On versions below O this branch can be reached from updateSteps, and the
            // notification then stays an ordinary notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(notificationId, notification);
            }
        } else {
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(subTitle);
            notificationBuilder.setWhen(System.currentTimeMillis());
            Notification notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start calls StepSensor.start again. The redelivered intent itself is not read.
        StepSensor.getInstance().start(getApplicationContext());
        return START_REDELIVER_INTENT;
    }
}
