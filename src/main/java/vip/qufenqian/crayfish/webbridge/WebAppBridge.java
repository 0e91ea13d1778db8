/*
 * Extends the base bridge with calls a page can make to open settings and app screens, check or
 * request permissions, and read the step count and network state. Several calls do no work
 * themselves: they post an event on the default EventBus (usage query, calendar entry, tab
 * selection) and return at once, so the page gets no result from whoever handles the event.
 * Several calls first check isActivityUnavailable and quietly do nothing when the activity is
 * gone. Permission requests also need the fragment given to the fragment constructor.
 */
package vip.qufenqian.crayfish.webbridge;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import com.evtaza.sdk.tool.wallpaper.LiveWallpaperHelper;

import vip.qfq.component.user.QfqCheckInDialog;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.function.netflow.NetflowScanWifiActivity;
import vip.qufenqian.crayfish.function.phone.PhoneLostProtectionActivity;
import vip.qufenqian.crayfish.function.usercenter.MyUserCenterActivity;
import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.promo.StepCounter;
import vip.qufenqian.crayfish.promo.StepSensor;
import vip.qufenqian.crayfish.launcher.AcceleratorLauncher;
import vip.qufenqian.crayfish.util.ActivityLauncher;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.NetworkUtil;
import vip.qufenqian.crayfish.view.ConnectWifiDialog;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiActivity2;
import vip.qufenqian.crayfish.wifi.ui.NormalWifiActivity;
import vip.qufenqian.redpacket.R;

public class WebAppBridge extends BaseWebBridge {
    /**
     * Held weakly so the bridge does not keep the fragment alive. It is null when the bridge is
     * built from an activity, and get() may return null once the fragment has been collected.
     */
    private WeakReference<Fragment> fragmentRef;

    public WebAppBridge(Activity mContext) {
        super(mContext);
    }

    /**
     * fragment.getActivity() is null for a fragment that is not attached, which leaves the base
     * activity null.
     */
    public WebAppBridge(Fragment fragment) {
        super(fragment.getActivity());
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @JavascriptInterface
    public String getAppUsageList(long startMillis, long endMillis) {
        // Only posts the requested range; the usage list itself is not produced here.
        EventBus.getDefault().post(new UsageQueryEvent(startMillis, endMillis));
        JSONObject object = new JSONObject();
        try {
            // The reply is {"status":"1"}, with status as a string, and only acknowledges the
            // request.
            object.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    @JavascriptInterface
    public void openPermission(String permissionName) {
        // Names are matched case-sensitively here, unlike in hasPermission. An unknown name does
        // nothing, and any exception from these calls is printed and dropped.
        try {
            if ("packageUsageInfo".equals(permissionName)) {  //允许使用应用的使用情况权限
                AppSettingsNavigator.openUsageSettings(activity, true);
            } else if ("canDrawOverlays".equals(permissionName)) {  //允许在其他应用的上层显示权限
                // The explaining dialog appears only while overlay permission is still missing.
                // Confirming opens the overlay settings, and cancelling does nothing.
                if (!PermissionManager.hasOverlayPermission(activity.getApplicationContext())) {
                    ConnectWifiDialog dialog = new ConnectWifiDialog(activity,
                            R.layout.dialog_netflow, vip.qfq.common.my.R.style.QfqDialogTranslucentTheme);
                    dialog.setActionListener(new ConnectWifiDialog.ActionListener() {
                        @Override public void onConfirm() {
                            AppSettingsNavigator.openOverlaySettings(activity);
                        }

                        @Override public void onCancel() {}
                    });
                    // Back cannot dismiss the dialog, so the user has to choose one of its two
                    // actions.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } else if ("showNetflowAppwidget".equals(permissionName)) {
                NetflowAppUsedWidget.requestPinWidget(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param permissionName canDrawOverlays-允许在其他应用的上层显示, hasAddedAppwidget-已添加桌面小部件, hasAddedWallpaper-已设置壁纸
     * @return true:有权限
     */
    @JavascriptInterface
    public boolean hasPermission(String permissionName) {
        // Returns false when the activity is gone, when the name is unknown and when a check
        // throws. Names are matched ignoring case, so "CANDRAWOVERLAYS" works too.
        if (isActivityUnavailable()) {
            return false;
        }
        try {
            if ("canDrawOverlays".equalsIgnoreCase(permissionName)) {
                return PermissionManager.hasOverlayPermission(activity.getApplicationContext());
            } else if ("hasAddedAppwidget".equalsIgnoreCase(permissionName)) {
                return NetflowAppUsedWidget.isWidgetAdded(activity);
            } else if ("hasAddedWallpaper".equalsIgnoreCase(permissionName)) {
                return LiveWallpaperHelper.isLiveWallpaperSet(activity.getApplicationContext());
            }
        } catch (Exception e) {
            Log.e("iws", e.getMessage());
        }

        return false;
    }

    @JavascriptInterface
    public void requestPermission(String permission) {
        // Needs a non-empty name and a live fragment, because the request result is delivered to
        // the fragment. A bridge built from an activity returns here every time.
        Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        if (TextUtils.isEmpty(permission) || fragment == null) {
            return;
        }

        // Only "RECOGNITION" is handled, and only while the activity is usable; other names do
        // nothing.
        if (!isActivityUnavailable() && "RECOGNITION".equals(permission)) {
            //android Q动态权限，请求识别身体活动权限
            if (QfqSystemUtil.isAtLeastQ() &&
                    activity.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                            != PackageManager.PERMISSION_GRANTED) {
                // Asks through the fragment with request code 123, and the step sensor is not
                // started in this branch. The sensor starts only when the permission is already
                // held or isAtLeastQ is false.
                fragment.requestPermissions(
                        new String[] {Manifest.permission.ACTIVITY_RECOGNITION}, 123);
            } else {
                //开启步数统计传感器
                StepSensor.getInstance().start(activity);
            }
        }
    }

    @JavascriptInterface
    public void openActivity(String activityName, String param) {
        if (isActivityUnavailable()) {
            return;
        }
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        try {
            // The name is first turned into an index, and then the index into a launch, so a new
            // screen needs matching entries in both switches. Unknown names leave -1 and reach the
            // default, which does nothing.
            int target = -1;
            switch (activityName) {
                case "NormalWifiActivity":
                    target = 0;
                    break;
                case "FreeWifiActivity":
                    target = 1;
                    break;
                case "FreeWifiActivity2":
                    target = 2;
                    break;
                case "NetflowScanWifiActivity":
                    target = 3;
                    break;
                case "NetflowFakeEnhancedSignalActivity":
                    target = 4;
                    break;
                case "ScanRamActivity":
                    target = 5;
                    break;
                case "JunkActivity":
                    target = 6;
                    break;
                case "MyUserCenterActivity":
                    target = 7;
                    break;
                case "PhoneLostProtectionActivity":
                    target = 8;
                    break;
                case "SoftwareManageActivity":
                    target = 9;
                    break;
                case "QfqCheckInDialog":
                    target = 10;
                    break;
                case "bottomTab":
                    target = 11;
                    break;

            }
            switch (target) {
                case 0:
                    ActivityLauncher.startActivity(activity, NormalWifiActivity.class);
                    break;
                case 1:
                    ActivityLauncher.startActivity(activity, FreeWifiActivity.class);
                    break;
                case 2:
                    ActivityLauncher.startActivity(activity, FreeWifiActivity2.class);
                    break;
                case 3:
                    ActivityLauncher.startActivity(activity, NetflowScanWifiActivity.class);
                    break;
                case 4:
                    AcceleratorLauncher.launchEnhancedSignal(activity);
                    break;
                case 5:
                    AcceleratorLauncher.launchRamScan(activity);
                    break;
                case 6:
                    AcceleratorLauncher.launchJunkClean(activity);
                    break;
                case 7:
                    ActivityLauncher.startActivity(activity, MyUserCenterActivity.class);
                    break;
                case 8:
                    ActivityLauncher.startActivity(activity, PhoneLostProtectionActivity.class);
                    break;
                case 9:
                    AcceleratorLauncher.launchSoftwareManage(activity);
                    break;
                case 10:
                    ActivityLauncher.startActivity(activity, QfqCheckInDialog.class);
                    break;
                case 11:
                    // param must be the exact name of a BottomTabEnum constant. A wrong or null
                    // name makes valueOf throw, the empty catch swallows it, and no event is
                    // posted.
                    EventBus.getDefault().post(new TabSelectEvent(BottomTabEnum.valueOf(param)));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void addCalendarSchedule(String title, long date, long aheadTime) {
        // The arguments fill CalendarScheduleEvent in order, so aheadTime is stored as endMillis.
        // Nothing is checked, and nothing is returned to the page.
        EventBus.getDefault().post(new CalendarScheduleEvent(title, date, aheadTime));
    }

    /**
     * 获取步数
     */
    @JavascriptInterface
    public int initStepCount(String cacheKey, int defaultStep) {
        // Delegates to StepCounter, passing the page's cache key and its fallback count.
        return StepCounter.getInstance().countSteps(cacheKey, defaultStep);
    }

    /**
     * 获取当前网络类型和wifi名称
     */
    @JavascriptInterface
    public String getNetworkState() {
        // An unusable activity yields an empty string, which the page can tell apart from a normal
        // reply because a normal reply always contains a comma.
        if (isActivityUnavailable()) {
            return "";
        }

        byte networkType = NetworkUtil.getNetworkType(activity);
        // The result is the type number followed by a comma, with the SSID from
        // NetworkUtil.getSsid appended only for type 4. For example, type 4 with SSID Home gives
        // "4,Home", and type 1 gives "1,".
        String result = networkType + ",";
        if (4 == networkType) {
            result += NetworkUtil.getSsid(activity);
        }
        return result;
    }
}
