/*
 * Builds a notification key from a page URL's host and path.
 */
package com.evtaza.sdk.tool.util;

import android.net.Uri;

/**
 * The notification name of a page: its address without query or fragment.
 */
public final class NotificationNames {
    private NotificationNames() {
    }

    public static String getNotificationName(String url) {
        Uri uri = Uri.parse(url);
        return "NOTIFICATION_" + uri.getHost() + uri.getPath();
    }
}
