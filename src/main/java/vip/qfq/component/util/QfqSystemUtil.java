/*
 * Stateless system queries: version name, process name, foreground state, app tasks, an invite
 * code from the clipboard, and the device id. Every method reads from the context it is given.
 * Each failure becomes a plain fallback value (empty string, package name, false or null), so
 * nothing here throws to the caller.
 */
package vip.qfq.component.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QfqSystemUtil {
    /**
     * Matches the invite label, then an optional ASCII or full-width colon, then optional
     * whitespace, and captures the letters and digits after that. For example, "邀请码：AB12 ok"
     * captures "AB12".
     */
    private static final Pattern SHARE_CODE = Pattern.compile("邀请码[:：]?\\s*([A-Za-z0-9]+)");

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getProcessName(Context context) {
        // On API 28 and above the framework gives the name directly. Older versions search the
        // running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Falling back to the package name means isMainProcess returns true whenever the lookup
        // finds nothing.
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name. A process with a suffix,
        // such as ":push", gives false.
        return context.getPackageName().equals(getProcessName(context));
    }

    /** Whether one of this app's processes is in the foreground. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only a process named exactly as the package counts, and its importance must be
            // IMPORTANCE_FOREGROUND. Visible or service levels return false.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app already has a task with activities in it (or is in the foreground). */
    public static boolean checkAppTasks(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Short-circuits: an existing app task is enough, and the process scan runs only when
        // there are no tasks.
        return am != null && (!am.getAppTasks().isEmpty() || isAppOnForeground(context));
    }

    /** The invite code a shared text left on the clipboard ("邀请码: CODE"), or null. */
    public static String sharecodeMatch(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // Only the first clip item is read. Non-text clips return null, and so do blocked reads,
        // such as background reads on Android 10 and above.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        Matcher matcher = SHARE_CODE.matcher(clip.getItemAt(0).getText());
        // find() takes the first match anywhere in the text, and group 1 is just the code without
        // the label.
        return matcher.find() ? matcher.group(1) : null;
    }

    /** A stable id of this device (Android id), used where no user id exists yet. */
    @SuppressLint("HardwareIds")
    public static String getQfqImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string instead of null when the Android id is missing, so callers can
        // concatenate it without checks.
        return TextUtils.isEmpty(id) ? "" : id;
    }
}
