/*
 * Row model for one timeline entry; start, end and desc are preformatted strings, and the item
 * type given at construction picks the layout.
 */
package vip.qufenqian.crayfish.entities.appusage;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** One session of an app: start, end and its length. */
public class AppUsageTimeLineModel implements MultiItemEntity {
    private final int itemType;
    public String startTime;
    public String endTime;
    public String desc;

    public AppUsageTimeLineModel(int itemType, String startTime, String endTime, String desc) {
        this.itemType = itemType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.desc = desc;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
