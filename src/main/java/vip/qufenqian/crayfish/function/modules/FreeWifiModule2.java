/*
 * Supplies the second free-WiFi fragment and asks for fine and coarse location once, on first
 * selection, through that fragment. It follows the same sequence as the other WiFi modules: base
 * selection handling first, then the attachment check, then a permission check guarded by a flag.
 */
package vip.qufenqian.crayfish.function.modules;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.permission.PermissionTarget;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiFragment2;

public class FreeWifiModule2 extends QfqFragmentModule {
    
    /**
     * Flips to true just before the request, so each module instance asks at most once.
     */
    private boolean locationPermissionRequested;
    
    @Override
    protected Fragment createFragment() {
        return FreeWifiFragment2.newInstance();
    }
    
    @Override
    public void onModuleSelected(Context context, boolean isFirst, boolean hasTrigger) {
        super.onModuleSelected(context, isFirst, hasTrigger);
        // Without the isAdded check, the fragment-based permission target could be built for a
        // fragment with no host.
        if (isFirst && getFragment() != null && getFragment().isAdded()) {
            if (!PermissionManager.hasLocationPermission(context)) {
                if (!locationPermissionRequested) {
                    // 需要地理位置权限
                    locationPermissionRequested = true;
                    PermissionManager.requestPermissions(PermissionTarget.ofFragment(getFragment()),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                }
            }
        }
    }
}
