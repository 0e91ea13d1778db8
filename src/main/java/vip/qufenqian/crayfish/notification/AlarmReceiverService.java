package vip.qufenqian.crayfish.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Random;

import vip.qufenqian.crayfish.function.MainActivity;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.redpacket.R;

public class AlarmReceiverService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("iws", "AlarmReceiverService onStartCommand");

        // 弹出通知

        // 1.通过NotificationManager 与 NotificationCompat.Builder 构建 Notification
        // 2.通过构建的Notification来显示通知
        Context context = getApplicationContext();
        String[] showInfo = pickNotificationContent(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "common")
                .setSmallIcon(R.drawable.netflow_notification_small)
                .setPriority(5)
                .setVibrate(new long[]{0L})
                .setContentTitle(showInfo[0])
                .setContentText(showInfo[1])
                .setSound(null);

        // 点击打开主页面
        Intent uninstallPageIntent = new Intent(context, MainActivity.class);
        uninstallPageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        uninstallPageIntent.setAction(Intent.ACTION_MAIN);
        uninstallPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                new Random(System.nanoTime()).nextInt(), uninstallPageIntent, 0);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1003, builder.build());

        SpUtil.putLong(getApplicationContext(), "last_time_2_auto_notification", System.currentTimeMillis());
        scheduleAutoNotification(getApplicationContext());

        Log.i("iws", "AlarmReceiverService");
        // The alert is posted and the next one scheduled: the service's work is done.
        stopSelf(startId);
        return START_REDELIVER_INTENT;
    }

    private String[] pickNotificationContent(Context context) {
        String[] res = new String[2];
        int cycle = 8;

        int index = SpUtil.getInt(context, "auto_nofication_index", 0) % cycle;
        switch (index) {
            case 0:
                res[0] = "【转账】您有一笔转账已到账";
                res[1] = "当前账户余额*****元";
                break;
            case 1:
                res[0] = "你的好友给你发了个红包";
                res[1] = "点击收下";
                break;
            case 2:
                res[0] = "【通知】账户余额变动";
                res[1] = "您的钱包待收入：100";
                break;
            case 3:
                res[0] = "房叔发了一个拼手气红包";
                res[1] = "恭喜发财，大吉大利";
                break;
            case 4:
                res[0] = "您的账户今日可提现";
                res[1] = "当前账户余额*****元";
                break;
            case 5:
                res[0] = "叮！【金币到账】";
                res[1] = "您的打卡红包发放中，点击查看>>";
                break;
            case 6:
                res[0] = "红包持续派送中";
                res[1] = "您的拼手气红包已送达，点击查收>>";
                break;
            case 7:
                res[0] = "【转账】请确认收款";
                res[1] = "您的账户3分钟前待收入金币200+";
                break;
        }

        SpUtil.putInt(context, "auto_nofication_index", index + 1);
        return res;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void scheduleAutoNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        Log.i("iws", "AlarmReceiverService generateAutoNotification");

        Intent intent = new Intent(context, AlarmReceiverService.class);

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        long currentTime = Calendar.getInstance().getTimeInMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long morningTime = calendar.getTimeInMillis();

        // 当天21:00
        long eveningTime = morningTime + AlarmManager.INTERVAL_HOUR * 13;

        long targetTime;
        if (currentTime < morningTime) {
            // 目标时间为当天8:00
            targetTime = morningTime;
        } else if (currentTime > eveningTime) {
            // 目标时间为次日的8:00
            calendar.add(Calendar.DATE, 1);
            targetTime = calendar.getTimeInMillis();
        } else {
            // 当前时间在8:00-21:00之间，最近一次通知的间隔超过40分钟， 则立刻发送通知，否则计算下次通知时间
            long lastTime = SpUtil.getLong(context, "last_time_2_auto_notification");
            long intervalOfLastByMin = (currentTime - lastTime);
            if (intervalOfLastByMin > 2400000L) {
                // 上次通知时间离现在大于40分钟，则立刻发送通知
                targetTime = currentTime;
            } else if (intervalOfLastByMin > 0L) { // 计算下次通知间隔40分钟为目标时间
                targetTime = currentTime + 2400000L - intervalOfLastByMin;
            } else {
                targetTime = currentTime + 2400000L;
            }

            if (targetTime > eveningTime) {
                // 经过上述处理后，目标时间超过当天21:00
                if (targetTime - eveningTime < 600000L) {
                    // 超过21:00不到10分钟，则目标时间为次日8:00
                    calendar.add(Calendar.DATE, 1);
                    targetTime = calendar.getTimeInMillis();
                } else {
                    // 否则目标时间为当天21:00
                    targetTime = eveningTime;
                }
            }
        }

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
    }
}
