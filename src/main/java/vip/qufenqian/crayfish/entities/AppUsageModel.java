/*
 * Mutable per-app record keyed by package name, usable as a multi-type list item and sortable by
 * duration.
 */
package vip.qufenqian.crayfish.entities;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AppUsageModel implements MultiItemEntity, Comparable<AppUsageModel> {
    public Drawable appIcon;
    public String appIconBase64;
    public String appTitle;
    public boolean canOpen;
    public int count;
    public long eventTime;
    public int eventType;
    public boolean isSystem;
    public long mobile;
    public long pkgSize;
    public boolean selected;
    public int sortType;
    public long usageTime;
    public long wifi;
    /**
     * Defaults to 0 and is the value getItemType reports for choosing the view type.
     */
    public int itemType = 0;
    public String packageName;
    public long duration;

    public AppUsageModel(String packageName) {
        this.packageName = packageName;
    }

    public AppUsageModel(String packageName, long duration) {
        this.packageName = packageName;
        this.duration = duration;
    }

    // Sorts by duration, longest first
    @Override
    public int compareTo(AppUsageModel model) {
        long duration = this.duration;
        long otherDuration = model.duration;
        // Compares the values instead of subtracting them, so large durations cannot overflow an
        // int. For example, durations 500 and 200 give -1, which puts 500 ahead, and equal
        // durations give 0.
        return duration > otherDuration ? -1 : duration == otherDuration ? 0 : 1;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
