package vip.qufenqian.crayfish.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;

import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;

public class PermissionManager {
    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, TPermission.STORAGE.stringValue());
    }

    public static boolean hasPhoneStatePermission(Context context) {
        if (QfqSystemUtil.isAtLeastQ()) {
            // Android Q 及以上直接视为已授权
            return true;
        }
        return hasPermission(context, TPermission.PHONE_STATE.stringValue());
    }

    public static boolean hasLocationPermission(@NonNull Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestLocationPermission(@NonNull Activity activity) {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (shouldShowRationale(activity, permissions[0])) {
            requestPermissions(PermissionTarget.ofActivity(activity), permissions);
        } else {
            // 跳转系统设置权限设置界面
            AppSettingsNavigator.openAppSettings(activity);
        }
    }

    /**
     * 强制请求权限
     */
    public static void forceRequestLocationPermission(@NonNull Activity activity) {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        requestPermissions(PermissionTarget.ofActivity(activity), permissions);
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && null != context
                && PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(permission));
    }

    public static boolean hasOverlayPermission(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && canAddOverlayView(context));
        } else {
            try {
                AppOpsManager appOpsMgr = (AppOpsManager) context
                        .getSystemService("appops");
                if (appOpsMgr == null)
                    return false;
                Method method = AppOpsManager.class.getMethod("checkOp",
                        int.class, int.class, String.class);
                // 24: SYSTEM_ALERT_WINDOW 对应的 op
                int appOpMode = ((int) (method.invoke(appOpsMgr,
                        24, Binder.getCallingUid(),
                        context.getApplicationContext().getPackageName())));
                return (AppOpsManager.MODE_ALLOWED == appOpMode);

            } catch (Exception e) {
                return false;
            }
        }
    }

    private static boolean canAddOverlayView(@NonNull Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null)
                return false;
            View viewToAdd = new View(context);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            viewToAdd.setLayoutParams(params);
            windowManager.addView(viewToAdd, params);
            windowManager.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            Log.e("iws", "has SYSTEM_ALERT_WINDOW PermissionForO e:" + e.toString());
            return false;
        }
    }

    public static boolean hasXiaomiBackgroundPermission(Context context) {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                try {
                    Class mClass = ops.getClass();
                    Method method = mClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
                    // 小米后台弹出权限
                    int op = 10021;
                    Object result = method.invoke(ops, op, Process.myUid(), context.getPackageName());
                    int mode = (Integer) result;
                    return mode == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    public static void requestPermissions(@NonNull PermissionTarget permissionTarget, @NonNull String[] permissions) {
        if (permissionTarget.getFragment() != null) {
            permissionTarget.getFragment().requestPermissions(permissions, 123);
        } else {
            ActivityCompat.requestPermissions(permissionTarget.getActivity(), permissions, 123);
        }
    }

    public enum TPermission {
        STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
        PHONE_STATE("android.permission.READ_PHONE_STATE"),
        LOCATION("android.permission.ACCESS_FINE_LOCATION");

        private String stringValue;

        TPermission(String stringValue) {
            this.stringValue = stringValue;
        }

        public String stringValue() {
            return stringValue;
        }
    }
}
