/*
 * Row model for a multi-type list. The item type is fixed at construction and picks the layout,
 * while count and usageTimeStr are display values, the time already formatted as text.
 */
package vip.qufenqian.crayfish.entities.appusage;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** The usage detail's summary: how many sessions, and the total time. */
public class AppUsageDetailEventTopModel implements MultiItemEntity {
    private final int itemType;
    public int count;
    public String usageTimeStr;

    public AppUsageDetailEventTopModel(int itemType, int count, String usageTimeStr) {
        this.itemType = itemType;
        this.count = count;
        this.usageTimeStr = usageTimeStr;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
