/*
 * Screen under a fixed toolbar title that shows two Wi-Fi lists: the fake list is filled at once
 * through setData, and the real list view comes from the layout. It requests location permission
 * when missing and keeps LocationMonitor's granted flag in step with the permission, both on each
 * resume and on a result for request code 123. Both list views are released in onDestroy.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.location.listener.LocationMonitor;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.view.netflow.NetflowFakeWifiView;
import vip.qufenqian.crayfish.view.netflow.NetflowRealWifiView;
import vip.qufenqian.netflowlibrary.R;

public class NetFlowFakeWifiActivity extends BaseActivity {

    private NetflowFakeWifiView fakeWifiView;
    private NetflowRealWifiView realWifiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_fake_wifi);
        setupToolbar("附近免费WIFI连接数已满", null, 0, true, R.id.root);
        View view = findViewById(R.id.toolbarRoot);
        // Replaces the background of the toolbar root found in this layout with the fake-Wi-Fi
        // header image.
        view.setBackgroundResource(R.drawable.netflow_bg_fake_wifi_head);

        fakeWifiView = findViewById(R.id.fakeWifiRecyclerView);
        fakeWifiView.setData();
        
        realWifiView = findViewById(R.id.realWifiRecyclerView);
        // Only asks when the permission is missing; the answer comes back through
        // onRequestPermissionsResult.
        if (!PermissionManager.hasLocationPermission(getApplicationContext())) {
            PermissionManager.requestLocationPermission(this);
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Each list view is released before the superclass teardown runs.
        if (fakeWifiView != null) {
            fakeWifiView.release();
        }
        if (realWifiView != null) {
            realWifiView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 123 is handled; each entry whose name matches the location permission
        // updates the monitor with its own grant result.
        if (requestCode == 123) {
            for (int i = 0; i < permissions.length; i++) {
                if (PermissionManager.TPermission.LOCATION.stringValue().equals(permissions[i])) {
                    LocationMonitor.getInstance()
                            .setLocationPermissionGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on every resume, since the permission can change in system settings while this
        // screen is in the background.
        LocationMonitor.getInstance()
                .setLocationPermissionGranted(PermissionManager.hasLocationPermission(getApplicationContext()));
    }


}
