/*
 * Multi-type list adapter for the usage detail screen. It maps item type 0 to the app header, 1 to
 * the usage summary, 2 to a session timeline row, 10010 to a horizontal 10dp layout and 10011 to
 * the no-data row. convert hands each item to convertItem, which switches on the type to one
 * binder per type. The header's link opens the system data-usage settings, falling back to the app
 * settings screen when that launch throws.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailEventTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageDetailTopModel;
import vip.qufenqian.crayfish.entities.appusage.AppUsageTimeLineModel;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsageDetailActivityAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public NetflowAppUsageDetailActivityAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type numbers must match what the models report; the detail activity builds its
        // models with 0, 1 and 2.
        addItemType(0, R.layout.netflow_layout_app_usage_detail_top);
        addItemType(1, R.layout.netflow_layout_app_usage_detail_event_top);
        addItemType(2, R.layout.netflow_layout_app_usage_detail_time_line);
        addItemType(10010, R.layout.netflow_view_horizontal_10dp);
        addItemType(10011, R.layout.newflow_layout_nodata);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder baseViewHolder, final MultiItemEntity item) {
        //fill view
        switch (item.getItemType()) {
            case 0: {
                bindTopItem(baseViewHolder, (AppUsageDetailTopModel) item);
                break;
            }
            case 1: {
                bindEventTopItem(baseViewHolder, (AppUsageDetailEventTopModel) item);
                break;
            }
            case 2: {
                bindTimeLineItem(baseViewHolder, (AppUsageTimeLineModel) item);
                break;
            }
            case 10011: {
                ((TextView) baseViewHolder.itemView).setText("暂无记录");
                break;
            }
        }
    }

    private void bindTopItem(BaseViewHolder baseViewHolder, AppUsageDetailTopModel appUsageDetailTopModel) {
        baseViewHolder.setImageDrawable(R.id.imageIv, appUsageDetailTopModel.icon);
        baseViewHolder.setText(R.id.titleTv, appUsageDetailTopModel.title);
        baseViewHolder.setText(R.id.infoTv1, "WiFi: " + AppInfoUtils.formatTraffic(appUsageDetailTopModel.wifi));
        baseViewHolder.setText(R.id.infoTv2, "移动数据: " + AppInfoUtils.formatTraffic(appUsageDetailTopModel.moble));

        baseViewHolder.getView(R.id.linkTv).setOnClickListener(v -> {
            try {
                Intent intent = new Intent();
                // From Android P the public ACTION_DATA_USAGE_SETTINGS action is used; earlier
                // versions target the settings app's data usage activity by component name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    intent.setAction(Settings.ACTION_DATA_USAGE_SETTINGS);
                } else {
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                }
                v.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any launch failure falls back to app settings; the cast requires the clicked
                // view's context to be an Activity.
                AppSettingsNavigator.openAppSettings((Activity) v.getContext());
            }
            // The click is reported whichever path ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void bindEventTopItem(BaseViewHolder baseViewHolder, AppUsageDetailEventTopModel model) {
        // %s prints the count through its string form, e.g. 3 gives 使用3次.
        baseViewHolder.setText(R.id.titleTv, String.format("使用%s次", model.count));
        baseViewHolder.setText(R.id.infoTv, model.usageTimeStr);
    }

    private void bindTimeLineItem(BaseViewHolder baseViewHolder, AppUsageTimeLineModel model) {
        baseViewHolder.setText(R.id.infoTv1, model.startTime);
        baseViewHolder.setText(R.id.infoTv2, model.endTime);
        baseViewHolder.setText(R.id.infoTv3, model.desc);
    }
}
