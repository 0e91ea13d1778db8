/*
 * Hosts the second free WiFi layout behind a toolbar whose back icon closes the screen. When
 * location permission is missing it requests it on creation, then relays the user's answer for
 * that permission to LocationMonitor.
 */
package vip.qufenqian.crayfish.wifi.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.netflowlibrary.R;

public class FreeWifiActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_wifi2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.default_btn_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Nothing is requested when the permission is already held, so reopening the screen shows
        // no prompt.
        if (!PermissionManager.hasLocationPermission(getApplicationContext())) {
            PermissionManager.forceRequestLocationPermission(this);
        }
    }

    /**
     * Calls finish, then passes the tapped view to the analytics click tracker.
     */
    private void onNavigationClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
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
