package vip.qufenqian.crayfish.network.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import org.greenrobot.eventbus.EventBus;

import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.cleaner.junk.JunkActivity;
import vip.qufenqian.crayfish.function.netflow.NetflowFakeEnhancedSignalActivity;
import vip.qufenqian.crayfish.network.traffic.TrafficMonitor;
import vip.qufenqian.crayfish.promo.EventBusRegistry;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.webbridge.NamedToggle;
import vip.qufenqian.crayfish.util.SpUtil;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsedWidget extends AppWidgetProvider {
    private RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PIN_APPWIDGET.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.i("iws","============appWidgetId:" + appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        AppWidgetManager widgetManager = appWidgetManager;
        if (widgetManager == null) {
            widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        }

        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.netflow_view_appwidget_app_used);
            // 设置今日流量
            String bytesLong = AppInfoUtils.formatBytes(TrafficMonitor.getInstance().getTodayBytes());
            remoteViews.setTextViewText(R.id.infoTv1, bytesLong);

            Intent enhancedSignalIntent = new Intent(context, NetflowFakeEnhancedSignalActivity.class);
            PendingIntent pending = PendingIntent.getActivity(context, 0, enhancedSignalIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.enhancedSignalTv, pending);

            Intent junkIntent = new Intent(context, JunkActivity.class);
            PendingIntent junkPending = PendingIntent.getActivity(context, 0, junkIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.garbageCleanTv, junkPending);
        }

        widgetManager.updateAppWidget(new ComponentName(context, NetflowAppUsedWidget.class), remoteViews);
        SpUtil.putBoolean(context, "has_added_widget", true);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        SpUtil.putBoolean(context, "has_added_widget", true);
        refreshWidget(context);

        if (QfqSystemUtil.isAppOnForeground(context)) {
            EventBus.getDefault().post(new NamedToggle("hasAddedAppwidget", true));
        } else {
            EventBusRegistry.getInstance().register(new NamedToggle("hasAddedAppwidget", true));
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        SpUtil.putBoolean(context, "has_added_widget", false);
        SpUtil.putBoolean(context, "is_added_widget_from_home", false);
        EventBus.getDefault().post(new NamedToggle("hasAddedAppwidget", false));
    }

    public static void refreshWidget(Context context) {
        if (context == null) {
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.netflow_view_appwidget_app_used);
        String todayBytes = AppInfoUtils.formatBytes(TrafficMonitor.getInstance().getTodayBytes());
        remoteViews.setTextViewText(R.id.infoTv1, todayBytes);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, NetflowAppUsedWidget.class)), remoteViews);
    }

    public static boolean isWidgetAdded(Context context) {
        return SpUtil.getBoolean(context, "has_added_widget", false);
    }

    public static void requestPinWidget(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mgr != null && mgr.isRequestPinAppWidgetSupported()) {
            Intent intent = new Intent(context, NetflowAppUsedWidget.class)
                    .setAction(ACTION_PIN_APPWIDGET);
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mgr.requestPinAppWidget(new ComponentName(context, NetflowAppUsedWidget.class), new Bundle(), successCallback);

            SpUtil.putBoolean(context, "is_added_widget_from_home", true);
        } else {
            ToastUtil2.showToast(context, "请前往窗口小工具添加");
        }
    }

    private static final String ACTION_PIN_APPWIDGET = "vip.qufenqian.widget.ACTION_PIN_APPWIDGET";
}
