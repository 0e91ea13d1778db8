// Stand-in for KeepLive's foreground service (com.fanjun.keeplive, not served by Maven Central):
// shows the keep-alive notification; its tap comes back here and goes to the tap listener.
package com.fanjun.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fanjun.keeplive.config.ForegroundNotification;

public class KeepLiveForegroundService extends Service {
    static final String ACTION_CLICK = "com.fanjun.keeplive.CLICK";
    static final int NOTIFICATION_ID = 13691;
    private static final String CHANNEL_ID = "keeplive";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotification config = KeepLive.foregroundNotification;
        if (config == null) {
            return START_NOT_STICKY;
        }
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            if (config.clickListener != null) {
                config.clickListener.foregroundNotificationClick(this, intent);
            }
            return START_STICKY;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, config.title,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent click = new Intent(this, KeepLiveForegroundService.class).setAction(ACTION_CLICK);
        builder.setContentTitle(config.title)
                .setContentText(config.description)
                .setSmallIcon(config.iconRes)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getService(this, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));
        startForeground(NOTIFICATION_ID, builder.build());
        if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onWorking();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onStop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
