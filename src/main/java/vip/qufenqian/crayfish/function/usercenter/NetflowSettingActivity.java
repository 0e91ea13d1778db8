/*
 * Floating-ball settings screen. Each resume, and each return from the app settings screens, it
 * checks overlay and background-popup permissions, shows a grant panel for any that is missing,
 * and shows the display-mode radio group only when overlay is granted. A chosen mode is written
 * both to NetworkFloatingService.settingMode and to preferences, and moving into or out of mode 3
 * refreshes the floating window.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import vip.qufenqian.crayfish.webbridge.StringHolder;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.promo.FloatingWindowController;
import vip.qufenqian.crayfish.service.NetworkFloatingService;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.netflowlibrary.R;

public class NetflowSettingActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netflow_setting);
        setupToolbar("悬浮球设置", null, 0, true, R.id.root);
        // In the WiFi package the app-only option is hidden, leaving the all and none modes.
        if (NetworkFloatingService.isWifiPackage(getPackageName())) {
            findViewById(R.id.appRb).setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the whole screen from the current permission state; it runs from onResume and after
     * returning from settings, so it must tolerate being called repeatedly.
     */
    private void updateViews() {
        // Encodes missing permissions: 0 none, 1 overlay only, 2 background popup only, 3 both.
        int showpnl = 0;
        if (!PermissionManager.hasOverlayPermission(getApplicationContext())) {
            // 浮窗权限
            showpnl = 1;
        }
        // 后台弹出界面权限
        if (!PermissionManager.hasXiaomiBackgroundPermission(getApplicationContext())) {
            // If overlay was already missing (1) the value becomes 3, otherwise 2.
            showpnl = showpnl == 1 ? 3 : 2;
        }
        
        // Modes can be chosen only when overlay is granted, that is states 0 and 2.
        boolean showrgs = showpnl == 0 || showpnl == 2;
        RadioGroup rgs = findViewById(R.id.rgs);
        rgs.setVisibility(showrgs ? View.VISIBLE : View.GONE);
        findViewById(R.id.grandPnl).setVisibility(showpnl != 0 ? View.VISIBLE : View.GONE);
        if (showpnl != 0) {
            String text = "请先授权";
            if (showpnl == 1 || showpnl == 3) {
                text = text + "【手机悬浮窗】";
            }
            if (showpnl == 3) {
                text = text + "和";
            }
            if (showpnl == 2 || showpnl == 3) {
                text = text + "【后台弹出界面】";
            }
            // State 2 ends with the quick-open hint; 1 and 3 end with the reward hint. For state 3
            // the text names the floating-window permission, then the background-popup permission,
            // joined by "和".
            text += showpnl == 2 ? "权限, 点击流量球可快速打开应用"
              : "权限, 打开流量球可获得手机全流量奖励特权";
            ((TextView) findViewById(R.id.tipTv)).setText(text);
        }
        if (showrgs) {
            rgs.setOnCheckedChangeListener((rg, checkId) -> onModeChecked(rg, checkId));
            int mode = NetworkFloatingService.settingMode;
            // The listener is attached before check(), so restoring the saved mode runs
            // onModeChecked when it differs from the current selection. Any stored value other
            // than 2 or 3 selects the all option.
            rgs.check(mode == 3 ? R.id.noneRb : mode == 2 ? R.id.appRb : R.id.allRb);
        }
        if (showpnl != 0) {
            // The lambda needs an effectively final copy; the grant button uses it to choose which
            // settings screen to open.
            int finalShowpnl = showpnl;
            findViewById(R.id.grandBtn).setOnClickListener(v -> onGrantClicked(finalShowpnl, v));
        }
    }
    
    /**
     * Maps the checked button to a mode (all 1, app 2, none 3) and applies it.
     */
    private void onModeChecked(RadioGroup rg, int checkId) {
        if (checkId == R.id.allRb) {
            NetworkFloatingService.settingMode = 1;
        } else if (checkId == R.id.appRb) {
            NetworkFloatingService.settingMode = 2;
        } else if (checkId == R.id.noneRb) {
            NetworkFloatingService.settingMode = 3;
        }
        // The previous mode is read before the new one is saved, so the two can be compared.
        int oldMode = SpUtil.getInt(getApplicationContext(), "netflow_setting_option");
        // Posts an empty StringHolder on the EventBus only when leaving mode 3.
        if (3 == oldMode && NetworkFloatingService.settingMode != 3) {
            EventBus.getDefault().post(new StringHolder(""));
        }
        SpUtil.putInt(getApplicationContext(), "netflow_setting_option", NetworkFloatingService.settingMode);
        // Because && binds tighter than ||, this refreshes whenever the old mode was 3, or when
        // the old mode was 1 or 2 and the new one is 3. Switching between 1 and 2 does not
        // refresh.
        if (oldMode == 3 || (oldMode == 1 || oldMode == 2) && NetworkFloatingService.settingMode == 3) {
            // 进入或离开模式 3 时刷新悬浮窗
            FloatingWindowController.getInstance().refresh();
        }
        SensorsDataAutoTrackHelper.trackRadioGroup(rg, checkId);
    }
    
    /**
     * State 1, overlay only missing, opens the app details page; states 2 and 3 open the app
     * permission page.
     */
    private void onGrantClicked(int mode, View view) {
        if (mode == 1) {
            AppSettingsNavigator.openAppDetails(this);
        } else {
            AppSettingsNavigator.openAppPermissionSettings(this);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes reload the saved option, update the floating display and
        // redraw the panel.
        if (requestCode == AppSettingsNavigator.REQUEST_APP_DETAILS || requestCode == AppSettingsNavigator.REQUEST_OVERLAY) {
            NetworkFloatingService.initSettingOption(getApplicationContext());
            NetworkFloatingService.updateNetflowShow(true);
            updateViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return to the screen, so permissions granted elsewhere are picked up.
        updateViews();
    }
    
    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }
}
