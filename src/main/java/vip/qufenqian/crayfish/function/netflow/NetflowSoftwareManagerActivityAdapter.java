/*
 * Binds AppUsageModel rows for the software manager list under the single item type 0, and keeps
 * the tick state in each model's selected field rather than in the views. A row click flips that
 * field, redraws the checkbox, then calls the listener the activity registered, which reads
 * getSelectedCount to relabel its button. The activity also reads getSelectedPackages to start
 * uninstalls, and calls removeByPackage once a package is gone.
 */
package vip.qufenqian.crayfish.function.netflow;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import vip.qufenqian.crayfish.entities.AppUsageModel;
import vip.qufenqian.crayfish.helper.AppInfoUtils;
import vip.qufenqian.netflowlibrary.R;

public class NetflowSoftwareManagerActivityAdapter extends BaseMultiItemQuickAdapter<AppUsageModel, BaseViewHolder> {
    private View.OnClickListener itemClickListener;

    /**
     * Takes a raw List, so no element type is checked; the activity passes null and fills the rows
     * later.
     */
    public NetflowSoftwareManagerActivityAdapter(List data) {
        super(data);
        addItemType(0, R.layout.netflow_layout_software_manager_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppUsageModel dto) {
        bindItem(helper, dto);
    }

    protected void bindItem(BaseViewHolder helper, AppUsageModel dto) {
        helper.setImageDrawable(R.id.imageIv, dto.appIcon);
        helper.setText(R.id.infoTv, dto.appTitle);
        helper.setText(R.id.descTv, AppInfoUtils.formatSize(dto.pkgSize));
        // The checkbox is reset from the model on every bind, so a recycled view never carries
        // over another row's tick.
        helper.<android.widget.CheckBox>getView(R.id.cbx).setChecked(dto.selected);

        // The listener is replaced on each bind and captures this dto and holder, so a recycled
        // row toggles the model it now shows.
        helper.itemView.setOnClickListener((view) -> onItemClick(dto, helper, view));
    }

    private void onItemClick(AppUsageModel dto, BaseViewHolder helper, View view) {
        dto.selected = !dto.selected;
        ((CheckBox) helper.getView(R.id.cbx)).setOnCheckedChangeListener(null);
        ((CheckBox) helper.getView(R.id.cbx)).setChecked(dto.selected);

        // Runs after the model flips, so a recount inside the listener already sees the new state.
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }

        //sensor
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ArrayList<String> getSelectedPackages() {
        // Built fresh on each call in data order, and empty when nothing is ticked.
        ArrayList<String> selectedPackages = new ArrayList<>();
        if (getData() != null) {
            for (AppUsageModel model : getData()) {
                if (model.selected) {
                    selectedPackages.add(model.packageName);
                }
            }
        }

        return selectedPackages;
    }

    public void removeByPackage(String packageName) {
        // Removes only the first row whose package name matches, through the library's
        // position-based remove.
        for (int i = 0; i < getData().size(); i++) {
            if (packageName.equals(getData().get(i).packageName)) {
                remove(i);
                break;
            }
        }
    }

    public int getSelectedCount() {
        // Counts by building the whole selected list, so each call walks every row.
        return getSelectedPackages().size();
    }
}
