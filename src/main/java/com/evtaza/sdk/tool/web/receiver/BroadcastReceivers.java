/*
 * Turns received broadcasts into page events. Each receiver is an inner class, so it is created
 * from a BroadcastReceivers instance and sends to that instance's web view through its JsEvent.
 * forward copies the intent's extras into a JSON object and emits it under the receiver's event
 * name.
 */
package com.evtaza.sdk.tool.web.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtaza.sdk.tool.js.JsEvent;
import com.evtaza.sdk.tool.view.QfqBaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's local broadcasts that a page hears: a download's progress, WeChat's share result and
 * the wallpaper picker's opening, each handed to the page with the broadcast's extras.
 */
public class BroadcastReceivers {
    /**
     * Shared by all three receivers; whatever page is loaded in it when a broadcast arrives gets
     * the event.
     */
    private final QfqBaseWebView webView;
    private final JsEvent event;

    public BroadcastReceivers(QfqBaseWebView webView, JsEvent event) {
        this.webView = webView;
        this.event = event;
    }

    private void forward(String name, Intent intent) {
        JSONObject json = new JSONObject();
        Bundle extras = intent.getExtras();
        // With no extras, the page still gets the event with an empty object, {}.
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    // wrap turns arrays and collections into their JSON forms. A key whose value
                    // put rejects is dropped, instead of the whole event failing.
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException ignored) {
                }
            }
        }
        event.emit(webView, name, json.toString());
    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            forward("onDownloadChange", intent);
        }
    }

    public class WxShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            forward("onWxShareResult", intent);
        }
    }

    public class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            forward("onWallpaperOpen", intent);
        }
    }
}
