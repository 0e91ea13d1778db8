/*
 * Web view screen that adds a JavaScript bridge named "DRQFQ" and reacts to EventBus events. When
 * the launch intent's bottomTabName is qfq_web_walk, it starts the step sensor, asking for
 * activity-recognition permission first on Android Q and later, and it forwards step messages to
 * the page by calling the page's setSetpCount function. Calendar schedule events add a calendar
 * reminder at once. The last such event is kept so that a REQUEST_CALENDAR permission result
 * granting WRITE_CALENDAR adds the reminder again. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package vip.qufenqian.crayfish.function.browser;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.evtaza.sdk.tool.activity.QfqWebViewActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.promo.StepSensor;
import vip.qufenqian.crayfish.util.CalendarHelper;
import vip.qufenqian.crayfish.webbridge.CalendarScheduleEvent;
import vip.qufenqian.crayfish.webbridge.CodeMessageHolder;
import vip.qufenqian.crayfish.webbridge.WebAppBridge;

public class MyQFQWebViewActivity extends QfqWebViewActivity {
    /**
     * Last event received by onMessageEvent; null until one arrives, and read by the calendar
     * permission callback.
     */
    private CalendarScheduleEvent calendarEvent;
    /**
     * Null when the extra is absent, which turns off both walk-tab paths.
     */
    private String bottomTabName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            bottomTabName = getIntent().getStringExtra("bottomTabName");
        }
        EventBus.getDefault().register(this);
        // Calling equals on the constant's name keeps a null bottomTabName from throwing.
        if (BottomTabEnum.qfq_web_walk.name().equals(bottomTabName)) {
            // ACTIVITY_RECOGNITION is a runtime permission only from Android Q, so earlier
            // versions start the sensor directly.
            if (QfqSystemUtil.isAtLeastQ()) {
                if (checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 123 is matched in onRequestPermissionsResult, which starts the
                    // sensor once the permission is granted.
                    requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 123);
                } else {
                    StepSensor.getInstance().start(getApplicationContext());
                }
            } else {
                StepSensor.getInstance().start(getApplicationContext());
            }
        }
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        final WeakReference<Activity> reference = new WeakReference<>(this);
        // Pages in this web view reach the WebAppBridge methods through the global object DRQFQ.
        getWebView().addJavascriptInterface(new WebAppBridge(reference.get()), "DRQFQ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CalendarHelper.REQUEST_CALENDAR == requestCode) {
            if (PermissionManager.hasPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR)) {
                CalendarHelper calendarHelper = new CalendarHelper();
                calendarHelper.addCalendarReminder(this, calendarEvent);
            }
        } else if (requestCode == 123){
            // grantResults runs parallel to permissions, so the index found by name gives that
            // permission's result.
            if (permissions != null && permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACTIVITY_RECOGNITION.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            StepSensor.getInstance().start(getApplicationContext());
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread; the event is stored before the reminder is added so the permission
     * callback can reuse it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CalendarScheduleEvent event) {
        this.calendarEvent = event;
        CalendarHelper calendarHelper = new CalendarHelper();
        calendarHelper.addCalendarReminder(this, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeMessageHolder messageHolder) {
        // Step messages can arrive while the activity is closing or has no web view, so both cases
        // return early.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (getWebView() == null) {
            return;
        }
        if (BottomTabEnum.qfq_web_walk.name().equalsIgnoreCase(bottomTabName)) {
            WebView webView = getWebView();
            // The message goes inside double quotes and the code as a bare number, e.g. message ok
            // with code 0 gives javascript:setSetpCount("ok",0).
            String url = "javascript:setSetpCount(\"" + messageHolder.message + "\"," + messageHolder.code + ")";
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus no longer delivers to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
