/*
 * Static helpers with no shared state: an exit confirmation whose confirm action depends on the
 * context's type, and service starts that follow the foreground-service rule from Android O on.
 */
package vip.qufenqian.crayfish.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The ad helper's plain parts: the default exit dialog and starting services.
 */
public class BaseAdHelper {
    /** Asks whether to leave; leaving finishes the activity (or sends the app home). */
    public static void showDefaultExitDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage("确定要退出吗？")
                .setPositiveButton("退出", (d, w) -> {
                    // An Activity is finished. Any other context has no screen to close, so the
                    // home screen is shown instead and the app moves to the background.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    } else {
                        // NEW_TASK is needed to start an activity from a non-Activity context.
                        context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Same dialog, for callers that hold an Activity.
     */
    public static void showDefaultDialog(Activity activity) {
        showDefaultExitDialog(activity);
    }

    /** Starts a foreground service the way the running Android version requires. */
    public static void startForegroundCompat(Context context, Intent intent) {
        // From Android O, a background app must use startForegroundService. The service must then
        // call startForeground soon after, or the system ends it with an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startService(Activity activity, Intent intent) {
        // A plain startService call; from Android O it fails while the app is in the background,
        // unlike startForegroundCompat.
        activity.startService(intent);
    }
}
