/*
 * Builds system-settings intents for this package and starts them through start. start uses
 * startActivityForResult when given a positive request code, and falls back to the main settings
 * screen when no activity can handle the intent. The public methods come in pairs that differ only
 * in whether a result code is used. openMiniProgram sends a launch request to WeChat through its
 * open SDK.
 */
package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import vip.qufenqian.crayfish.function.permission.AppUsagePermissionGuideActivity;

/**
 * Opens this app's pages of the system settings, and WeChat mini-programs. The request codes are
 * the ones the screens wait for: 20010 app details, 20011 overlay permission, 20014 usage access.
 */
public class AppSettingsNavigator {
    public static final int REQUEST_APP_DETAILS = 20010;
    public static final int REQUEST_OVERLAY = 20011;
    public static final int REQUEST_USAGE = 20014;

    private static Intent details(Context context) {
        // The package: URI opens this app's own page rather than the list of apps.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }

    private static Intent overlay(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            // Zero means no result is wanted; positive codes come back to the activity's
            // onActivityResult.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // The fallback drops the request code, so the caller gets no result for it.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public static void openAppSettings(Activity activity) {
        start(activity, details(activity), 0);
    }

    public static void openAppDetails(Activity activity) {
        start(activity, details(activity), REQUEST_APP_DETAILS);
    }

    public static void openAppPermissionSettings(Activity activity) {
        start(activity, overlay(activity), REQUEST_OVERLAY);
    }

    public static void openOverlaySettings(Activity activity) {
        start(activity, overlay(activity), 0);
    }

    /** Usage access, with the guide over it (naming this app when {@code withPackage}). */
    public static void openUsageSettings(Activity activity, boolean withPackage) {
        // Only when withPackage is set does the intent carry this app's package URI; the guide
        // gets the same choice as the extra hasPkgName, 1 or 0.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (withPackage) {
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        start(activity, intent, REQUEST_USAGE);
        // The guide starts after settings, so it sits on top of the settings screen. It starts
        // even when settings fell back to the main screen.
        activity.startActivity(new Intent(activity, AppUsagePermissionGuideActivity.class)
                .putExtra("hasPkgName", withPackage ? 1 : 0));
    }

    public static void openMiniProgram(Context context, String appId, String originalId, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        // Always opens the release build of the mini-program; originalId goes into userName.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // A new WeChat API object is created for appId on each call and used once.
        WXAPIFactory.createWXAPI(context, appId).sendReq(req);
    }
}
