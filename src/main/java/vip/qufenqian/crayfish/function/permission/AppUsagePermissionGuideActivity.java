/*
 * Shows a guide with instructions for granting app-usage access, choosing one of two layouts from
 * the "hasPkgName" extra. Tapping the content panel closes it, with the same fade used on entry
 * and exit.
 */
package vip.qufenqian.crayfish.function.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import vip.qufenqian.netflowlibrary.R;

public class AppUsagePermissionGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);


        // hasPkgName == 1 selects the guide layout variant that includes the package name
        if (null != getIntent() && getIntent().getIntExtra("hasPkgName", 0) == 1) {
            setContentView(R.layout.netflow_activity_app_usage_permission_2);
        } else {
            setContentView(R.layout.netflow_activity_app_usage_permission);
            TextView titleTv = findViewById(R.id.titleTv);
            // The plain layout's first step names this app, taken from the app_name string
            // resource.
            titleTv.setText("1. 请找到【" + getString(R.string.app_name) + "】，点击进入");
        }

        findViewById(R.id.contentPnl).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        finish();
        // Called right after finish so that closing also fades instead of using the default
        // transition.
        overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
