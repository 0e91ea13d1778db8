/*
 * Binds AppUsageModel rows into a single layout showing the app icon, title and total traffic.
 * Tapping a row opens NetflowAppUsageDetailActivity with the package name, WiFi and mobile values
 * and sortType, then reports the click to Sensors tracking.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.netflowlibrary.R;

public class NetflowAppUsageManagerTabFragmentAdapter extends BaseMultiItemQuickAdapter<AppUsageModel, BaseViewHolder> {

    public NetflowAppUsageManagerTabFragmentAdapter(List<AppUsageModel> data) {
        super(data);
        // Only item type 0 is registered, and a multi-item adapter picks the layout by each item's
        // type, so every item must report type 0.
        addItemType(0, R.layout.netflow_layout_app_usage_listitem);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppUsageModel item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, AppUsageModel item) {
        ImageView iconImageView = helper.getView(R.id.imageIv);
        iconImageView.setImageDrawable(item.appIcon);
        helper.setText(R.id.infoTv, item.appTitle);
        // Shows WiFi plus mobile as one total; for example, wifi 3 and mobile 5 are formatted from
        // 8.
        helper.setText(R.id.descTv, AppInfoUtils.formatFlow(item.wifi + item.mobile));
        // The listener is set again on every bind, so a recycled row always opens the item it now
        // shows.
        helper.itemView.setOnClickListener(view -> {
            onItemClick(item, view);
        });
    }

    /**
     * 点击事件，打开应用流量详情
     */
    private static void onItemClick(AppUsageModel item, View view) {
        NetflowAppUsageDetailActivity.launch(view.getContext(),
                item.packageName,
                item.wifi, item.mobile, item.sortType);
        // Reports the click to Sensors tracking by hand, since the click handler here is a lambda.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
