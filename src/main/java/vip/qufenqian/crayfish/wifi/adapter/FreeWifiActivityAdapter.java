/*
 * Binds a multi-type list of WiFi networks and status rows. Type 0 uses the layout passed in and
 * shows a network's SSID and whether it is connected. Types 1, 2, 3 and 10011 share one error
 * layout and differ only in the message set on its title. convert casts each raw item to
 * MultiItemEntity, and bindItem chooses what to bind by the item's type.
 */
package vip.qufenqian.crayfish.wifi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import vip.qufenqian.crayfish.entities.netflow.WifiInfoModel;
import vip.qufenqian.netflowlibrary.R;

public class FreeWifiActivityAdapter extends BaseMultiItemQuickAdapter {
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }

    public FreeWifiActivityAdapter(List<MultiItemEntity> data, int mWifiListLayoutId) {
        super(data);
        // Each type the list holds must be registered here with its layout.
        addItemType(0, mWifiListLayoutId);
        addItemType(10011, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(1, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(2, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(3, R.layout.wifi_layout_free_wifi_item_error);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateDefViewHolder(parent, viewType);
    }

    protected void bindItem(BaseViewHolder holder, MultiItemEntity multiItemEntity) {
        switch (multiItemEntity.getItemType()) {
            case 0:
                // Any type-0 item must be a WifiInfoModel or this cast fails.
                WifiInfoModel wifiInfoModel = (WifiInfoModel) multiItemEntity;
                TextView nameTv = holder.itemView.findViewById(R.id.nameTv);
                nameTv.setText(wifiInfoModel.SSID);
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
                // network is connected.
                holder.itemView.findViewById(R.id.statusTv).setVisibility(wifiInfoModel.isConnected ? View.VISIBLE : View.INVISIBLE);
                break;
            case 1:
                // The error layout may be a bare TextView or may contain titleTv, and this line
                // handles both. The messages are: type 1 "no permission", type 2 "please turn on
                // location", type 3 "please turn on WiFi" and type 10011 "no WiFi available".
                TextView sufferingItemTitleTv = holder.itemView instanceof TextView ?
                        (TextView) holder.itemView : holder.itemView.findViewById(R.id.titleTv);
                sufferingItemTitleTv.setText("没有权限");
                break;
            case 2:
                sufferingItemTitleTv = holder.itemView instanceof TextView ?
                        (TextView) holder.itemView : holder.itemView.findViewById(R.id.titleTv);
                sufferingItemTitleTv.setText("请打开定位");
                break;
            case 3:
                sufferingItemTitleTv = holder.itemView instanceof TextView ?
                        (TextView) holder.itemView : holder.itemView.findViewById(R.id.titleTv);
                sufferingItemTitleTv.setText("请打开WiFi");
                break;
            case 10011:
                sufferingItemTitleTv = holder.itemView instanceof TextView ?
                        (TextView) holder.itemView : holder.itemView.findViewById(R.id.titleTv);
                sufferingItemTitleTv.setText("暂无可用WiFi");
                break;
            default:
                break;
        }
    }
}
