// Stand-in for KeepLive's notification tap listener (com.fanjun.keeplive, not served by Maven Central).
package com.fanjun.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
