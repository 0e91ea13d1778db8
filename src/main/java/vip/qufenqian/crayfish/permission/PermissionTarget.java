package vip.qufenqian.crayfish.permission;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * 权限请求目标
 */
public class PermissionTarget {
    private Activity activity;
    private Fragment fragment;

    public static PermissionTarget ofActivity(@NonNull Activity activity) {
        return new PermissionTarget(activity);
    }

    public static PermissionTarget ofFragment(@NonNull Fragment fragment) {
        return new PermissionTarget(fragment);
    }

    private PermissionTarget(Activity activity) {
        this.activity = activity;
    }

    private PermissionTarget(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
