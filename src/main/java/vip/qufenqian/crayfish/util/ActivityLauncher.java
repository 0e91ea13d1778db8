/*
 * Builds intents for explicit activity classes and starts them directly, through an immediate
 * exact alarm, or through a one-off PendingIntent. startActivity and startActivityWithExtras share
 * one path, which adds FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity. The alarm
 * route fires only while the app is in the background. relaunchApp falls back to a direct start if
 * its PendingIntent cannot be sent.
 */
package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

import vip.qfq.component.util.QfqSystemUtil;

/**
 * Activity启动辅助器
 */

public class ActivityLauncher {

    public static void startActivity(Context context, Class<? extends Activity> targetActivity) {
        startActivityWithExtras(context, targetActivity, null);
    }

    public static void startActivityWithExtras(Context context, Class<? extends Activity> targetActivity, Bundle extras) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, targetActivity);
        // Service 中启动 Activity 必须添加 FLAG_ACTIVITY_NEW_TASK
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * 闹钟启动Activity，仅在应用不在前台时生效
     */
    public static void startActivityByAlarm(Context context, Intent startIntent) {
        if (context == null || startIntent == null) {
            return;
        }
        // While the app is in the foreground this leaves the intent untouched and schedules
        // nothing, so callers must start the activity themselves in that case.
        if (QfqSystemUtil.isAppOnForeground(context)) {
            return;
        }

        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // The trigger time is the current wall-clock time, so the alarm is due at once;
            // RTC_WAKEUP lets it fire even when the device is asleep.
            am.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), contentIntent);
            Log.i("ActivityUtil", "alarm to start activity");
        }
    }


    public static void relaunchApp(Context context, Class<? extends  Activity>  activity) {
        if (context == null || activity == null) {
            return;
        }

        Intent intent = new Intent(context, activity);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A fresh random request code keeps this PendingIntent from matching one made by an
        // earlier call with an equal intent.
        PendingIntent pending = PendingIntent.getActivity(context,
                new Random(System.nanoTime()).nextInt(), intent, 0);

        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            context.startActivity(intent);
        }
    }

}
