/*
 * Supplies the app-usage netflow fragment to the navigation framework and, on the first selection
 * once that fragment is attached, asks for the overlay permission if it is missing. The base class
 * handles selection before this check runs.
 */
package vip.qufenqian.crayfish.function.modules;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.netflow.NetflowAppUsageManagerFragment;
import vip.qufenqian.crayfish.promo.OverlayPermissionUtil;

public class AppUsageModule extends QfqFragmentModule {
    
    @Override
    public void onModuleSelected(Context context, boolean isFirst, boolean hasTrigger) {
        super.onModuleSelected(context, isFirst, hasTrigger);
        // The prompt runs only on the first selection and only once the fragment is added, so a
        // module whose fragment is not yet attached never prompts. The cast below requires the
        // context to be an Activity, or it throws ClassCastException.
        if (isFirst && getFragment() != null && getFragment().isAdded()) {
            if (!OverlayPermissionUtil.hasOverlayPermission(context)) {
                // 需要悬浮权限
                OverlayPermissionUtil.requestOverlayPermission((Activity) context);
            }
        }
    }
    
    @Override
    protected Fragment createFragment() {
        return NetflowAppUsageManagerFragment.newInstance();
    }
}
