/*
 * Binds the activity's JunkItem list, held by reference, to cleaner_item_junk_file rows. A
 * ViewHolder kept in each row's tag saves recycled rows from repeating findViewById. An item that
 * is not yet finished shows a progress spinner in place of its checkbox. Ticking a box writes the
 * selected flag into the item and then passes the event to the listener set through
 * setOnCheckedChangeListener.
 */
package vip.qufenqian.cleaner.junk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import vip.qufenqian.cleaner.util.FileUtils;
import vip.qufenqian.netflowlibrary.R;

public class JunkAdapter extends BaseAdapter {

    private List<JunkItem> items;
    private LayoutInflater inflater;
    private CompoundButton.OnCheckedChangeListener checkListener;

    public JunkAdapter(Context context, List<JunkItem> list) {
        inflater = LayoutInflater.from(context);
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since items carry no separate key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cleaner_item_junk_file, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_app_icon);
            holder.name = convertView.findViewById(R.id.tv_app_name);
            holder.memory = convertView.findViewById(R.id.tv_memory);
            holder.progress = convertView.findViewById(R.id.progress);
            holder.checkBox = convertView.findViewById(R.id.cb_finish);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JunkItem item = (JunkItem) getItem(position);

        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getAppName());
        holder.memory.setText(FileUtils.formatSize(item.getSize()));

        if (item.isFinished()) {
            holder.progress.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }

        // The listener is rebound on every bind with the current position, so a recycled checkbox
        // always updates the item it now shows.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(position, buttonView, isChecked));
        holder.checkBox.setChecked(item.isSelected());

        return convertView;
    }

    /**
     * The item is updated before the outside listener runs, so a recount done in that listener
     * already sees the new selected value.
     */
    private void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
        JunkItem item = (JunkItem) getItem(position);
        item.setSelected(isChecked);
        if (checkListener != null) {
            checkListener.onCheckedChanged(buttonView, isChecked);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkListener = listener;
    }

    /**
     * These views are looked up once per inflated row and reused on every later bind of that row.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView memory;
        ProgressBar progress;
        CheckBox checkBox;
    }
}
