/*
 * Background service that registers two receivers in onCreate and removes them in onDestroy.
 * Package add and remove events and connectivity changes become action strings passed to handle.
 * handle asks TriggerFactory for a trigger and rate-limits its window or ad using timestamps kept
 * in shared preferences. An unlock goes straight to UnlockNotifyActivity when the ad switch is on.
 * lastNetworkType is shared between onCreate and the receiver, so only real changes of network
 * type count.
 */
package vip.qufenqian.crayfish.detect;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.evtaza.sdk.tool.inner.AdSwitch;

import vip.qufenqian.crayfish.detect.trigger.Trigger;
import vip.qufenqian.crayfish.detect.trigger.TriggerFactory;
import vip.qufenqian.crayfish.screen.UnlockNotifyActivity;
import vip.qufenqian.crayfish.util.NetworkUtil;
import vip.qufenqian.crayfish.util.SpUtil;

/**
 * Watches for apps installed or removed, the switch to Wi-Fi or mobile data, and the screen
 * unlock. Each event goes to its trigger: the trigger's window where it has one, else its
 * full-screen ad, each at most once per {@link #MIN_INTERVAL_MILLIS} (the daily ad cap applies on
 * top). Nothing is shown while the ad switch is off.
 */
public class DetectService extends Service {
    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    static final long MIN_INTERVAL_MILLIS = 30 * 60 * 1000L;
    public static final String EXTRA_PACKAGE = "package";
    /**
     * Seeded in onCreate with the current type, so a broadcast that repeats that type is ignored.
     */
    private byte lastNetworkType = NetworkUtil.TYPE_NONE;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the remove and re-add that an app update sends with EXTRA_REPLACING, and any
            // event without a package URI.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
                return;
            }
            // Anything other than ACTION_PACKAGE_ADDED counts as an uninstall; the filter only
            // lets the two package actions through.
            String action = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? "ACTION_INSTALL" : "ACTION_UNINSTALL";
            // The data URI has the form package:com.example.app, and its scheme-specific part is
            // the package name.
            handle(action, intent.getData().getSchemeSpecificPart());
        }
    };

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                if (AdSwitch.getInstance().isEnabled()) {
                    UnlockNotifyActivity.show(context);
                }
                return;
            }
            // Any broadcast other than the unlock is the connectivity change.
            byte type = NetworkUtil.getNetworkType(context);
            if (type == lastNetworkType) {
                return;
            }
            lastNetworkType = type;
            if (type == NetworkUtil.TYPE_WIFI) {
                handle("ACTION_CONNECTED_WIFI", null);
            } else if (type != NetworkUtil.TYPE_NONE) {
                handle("ACTION_CONNECTED_CELLULAR", null);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        lastNetworkType = NetworkUtil.getNetworkType(this);
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        packages.addDataScheme("package");
        registerReceiver(packageReceiver, packages);
        IntentFilter system = new IntentFilter();
        system.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        system.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(systemReceiver, system);
    }

    void handle(String action, String packageName) {
        Trigger trigger = TriggerFactory.create(action);
        // Actions that TriggerFactory does not know return null and are dropped here.
        if (trigger == null || !AdSwitch.getInstance().isEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        String popupKey = trigger.getPopupTimeKey();
        // The window comes first. It shows when the trigger has a popup key whose stored time is
        // at least 30 minutes old, and the new time is saved before showing. A missing time reads
        // as 0, so the first event always passes.
        if (!TextUtils.isEmpty(popupKey) && now - SpUtil.getLong(this, popupKey, 0) >= MIN_INTERVAL_MILLIS) {
            SpUtil.putLong(this, popupKey, now);
            trigger.showWindow(this, new Intent(action).putExtra(EXTRA_PACKAGE, packageName));
            return;
        }
        // The ad is reached only when the window was not shown. This method reads the load key's
        // time but never writes it.
        String loadKey = trigger.getLoadTimeKey();
        if (!TextUtils.isEmpty(loadKey) && now - SpUtil.getLong(this, loadKey, 0) >= MIN_INTERVAL_MILLIS) {
            // The ad placement name is the action in lower case plus _full; for example,
            // ACTION_INSTALL gives action_install_full.
            trigger.showAd(this, action.toLowerCase() + "_full");
        }
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate, so both are removed here.
        unregisterReceiver(packageReceiver);
        unregisterReceiver(systemReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
