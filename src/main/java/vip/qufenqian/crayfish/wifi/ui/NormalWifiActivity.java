/*
 * Shows the normal WiFi layout, requests location permission on creation when it is missing, and
 * relays the granted or denied answer for that permission to LocationMonitor.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.netflowlibrary.R;

public class NormalWifiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_activity_normal_wifi);

        // The request is skipped when the permission is already held, so a recreated screen does
        // not prompt again.
        if (!PermissionManager.hasLocationPermission(getApplicationContext())) {
            PermissionManager.forceRequestLocationPermission(this);
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected int getMainThemeColor() {
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限回调
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                if (PermissionManager.TPermission.LOCATION.stringValue().equals(permissions[i])) {
                    LocationMonitor.getInstance().setLocationPermissionGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }
}
