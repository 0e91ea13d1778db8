/*
 * Shows a checklist of three protections, each as a row marked fixed or not, under a heading that
 * counts how many are still missing: a live wallpaper, a data-usage home-screen widget and the
 * overlay permission. The three flags are read in onCreate and drive both the heading and the
 * rows. Tapping a row sends the user off to set that protection up. On return, onResume re-checks
 * each flag, flips any that changed, restyles that row and recounts.
 */
package vip.qufenqian.crayfish.function.phone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtaza.sdk.tool.wallpaper.LiveWallpaperHelper;

import vip.qfq.component.util.QfqDensityUtil;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.network.widget.NetflowAppUsedWidget;
import vip.qufenqian.crayfish.permission.PermissionManager;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.netflowlibrary.R;

/**
 * 手机防盗
 */
public class PhoneLostProtectionActivity extends BaseActivity {

    /**
     * Rows are kept so onResume can restyle them; they are null until onCreate builds them.
     */
    private View wallpaperItem, netflowItem, overlayItem;
    /**
     * Last known state of each protection; onResume compares these with live checks to find what
     * changed.
     */
    private boolean wallpaperGranted, netflowUsed, overlayGranted;


    @Override
    protected int getMainThemeColor() {
        return getResources().getColor(R.color.alpha);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netflow_activity_phone_lost_protection);

        // These flags must be read before showPendingCount and createItem, because both
        // depend on them.
        netflowUsed = NetflowAppUsedWidget.isWidgetAdded(getApplicationContext());
        wallpaperGranted = LiveWallpaperHelper.isLiveWallpaperSet(getApplicationContext());
        overlayGranted = PermissionManager.hasOverlayPermission(getApplicationContext());
        setupToolbar("手机失去保护", null, 0, true, R.id.root);

        getTitleView().setTypeface(Typeface.DEFAULT);

        TextView descTv = findViewById(R.id.descTv);
        descTv.setText("开启相对应的权限才能修复");

        showPendingCount();

        //分隔符样式
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                QfqDensityUtil.dip2px(getApplicationContext(), 1));
        int padding = QfqDensityUtil.dip2px(getApplicationContext(), 15);
        separatorLayoutParams.setMargins(padding, 0, padding, 0);

        //动态壁纸
        wallpaperItem = createItem(R.drawable.netflow_icon_phone_lost_protection_wall_paper, "实时监控，随时加速WiFi", "需设置动态壁纸", wallpaperGranted);
        //流量小部件
        netflowItem = createItem(R.drawable.netflow_icon_phone_lost_protection_netflow_used, "实时监控流量使用情况", "需设置桌面小部件", netflowUsed);
        //悬浮窗
        overlayItem = createItem(R.drawable.netflow_icon_phone_lost_protection_draw_overlay, "开启流量奖励特权", "需设置悬浮窗", overlayGranted);

        //事件
        ViewClicks.throttleClick(wallpaperItem, this::onWallpaperClick);
        ViewClicks.throttleClick(netflowItem, this::onNetflowClick);
        ViewClicks.throttleClick(overlayItem, this::onOverlayClick);

        // Rows are added top to bottom as wallpaper, widget, overlay, with a separator between
        // each pair.
        LinearLayout contentPnl = findViewById(R.id.contentPnl);
        contentPnl.addView(wallpaperItem);
        contentPnl.addView(createSeparator(), separatorLayoutParams);
        contentPnl.addView(netflowItem);
        contentPnl.addView(createSeparator(), separatorLayoutParams);
        contentPnl.addView(overlayItem);
    }

    private void onWallpaperClick(Object v) {
        // Starts the setup flow only when no live wallpaper is set, so tapping a fixed row does
        // nothing. Request code 20015 is passed along, but onActivityResult only defers to super;
        // the refresh happens in onResume.
        if (!LiveWallpaperHelper.isLiveWallpaperSet(getApplicationContext())) {
            LiveWallpaperHelper.getInstance().startSetWallpaper(this, 20015);
        }
    }

    private void onNetflowClick(Object v) {
        // Same pattern: a pin request is made only while the widget is absent.
        if (!NetflowAppUsedWidget.isWidgetAdded(getApplicationContext())) {
            NetflowAppUsedWidget.requestPinWidget(getApplicationContext());
        }
    }

    private void onOverlayClick(Object v) {
        // Unlike the other two rows, this one opens the settings even when the permission is
        // already granted.
        AppSettingsNavigator.openOverlaySettings(this);
    }

    private View createSeparator() {
        View view = new View(getApplicationContext());
        view.setBackgroundColor(Color.parseColor("#EDF0F5"));
        return view;
    }


    private void showPendingCount() {
        // Counts the protections still missing, from 0 to 3.
        int count = 0;
        if (!wallpaperGranted) {
            count++;
        }
        if (!netflowUsed) {
            count++;
        }
        if (!overlayGranted) {
            count++;
        }

        SpannableStringBuilder titleSpannable = new SpannableStringBuilder(count + "项 待开启");
        // Because count is at most 3, characters 0 to 2 are exactly the digit and 项. For example,
        // two missing items give "2项 待开启", with "2项" in bold at 25 dp.
        titleSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        titleSpannable.setSpan(new AbsoluteSizeSpan(25, true), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(titleSpannable);
    }


    private View createItem(int iconId, String description, String title, boolean granted) {
        // Inflated with a null parent, so layout attributes on the XML root are dropped; addView
        // later gives the row the panel's default params.
        View root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.netflow_layout_phone_lost_protection_item, null);
        ((ImageView) root.findViewById(R.id.imageIv)).setImageResource(iconId);
        ((TextView) root.findViewById(R.id.titleTv)).setText(description);
        ((TextView) root.findViewById(R.id.descTv)).setText(title);


        updateItemState(root, granted);
        return root;
    }

    private void updateItemState(View item, boolean grant) {
        TextView moreTv = item.findViewById(R.id.moreTv);
        // Text and background together show the state: "已修复" on wifi_btn_cancel when granted,
        // "待修复" on wifi_bg_btn_text otherwise.
        moreTv.setText(grant ? "已修复" : "待修复");
        moreTv.setBackgroundResource(grant ? R.drawable.wifi_btn_cancel : R.drawable.wifi_bg_btn_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracks whether any row changed, so the heading is rebuilt once rather than once per row.
        boolean updateTitle = false;
        if (null != netflowItem) {
            // Negating the flag is enough because the boolean just differed from the live check.
            // For example, after the user adds the widget, false becomes true and the row switches
            // to 已修复.
            if (netflowUsed != NetflowAppUsedWidget.isWidgetAdded(getApplicationContext())) {
                updateTitle = true;
                netflowUsed = !netflowUsed;
                updateItemState(netflowItem, netflowUsed);
            }
        }

        if (null != wallpaperItem) {
            if (wallpaperGranted != LiveWallpaperHelper.isLiveWallpaperSet(getApplicationContext())) {
                updateTitle = true;
                wallpaperGranted = !wallpaperGranted;
                updateItemState(wallpaperItem, wallpaperGranted);
            }
        }

        if (null != overlayItem) {
            if (overlayGranted != PermissionManager.hasOverlayPermission(getApplicationContext())) {
                updateTitle = true;
                overlayGranted = !overlayGranted;
                updateItemState(overlayItem, overlayGranted);
            }
        }

        // The heading is recounted only when at least one flag flipped.
        if (updateTitle) {
            showPendingCount();
        }
    }


}
