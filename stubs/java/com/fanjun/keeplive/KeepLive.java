// Stand-in for KeepLive (com.fanjun.keeplive, not served by Maven Central): startWork keeps the
// app in the foreground with its notification (KeepLiveForegroundService) and tells the
// KeepLiveService callback; the run mode is kept but the original's process tricks are not rebuilt.
package com.fanjun.keeplive;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {
    public enum RunMode { ENERGY, ROGUE }

    static ForegroundNotification foregroundNotification;
    static KeepLiveService keepLiveService;
    static RunMode runMode;

    public static void startWork(Application application, RunMode mode,
                                 ForegroundNotification notification, KeepLiveService service) {
        runMode = mode;
        foregroundNotification = notification;
        keepLiveService = service;
        Intent intent = new Intent(application, KeepLiveForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }
}
