/*
 * Row model for a multi-type list. The caller passes in the item type, and all values are stored
 * exactly as given, with nothing copied or checked.
 */
package vip.qufenqian.crayfish.entities.appusage;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** The usage detail's head: the app and its Wi-Fi and mobile traffic. */
public class AppUsageDetailTopModel implements MultiItemEntity {
    private final int itemType;
    public Drawable icon;
    public String title;
    public String packageName;
    public long wifi;
    public long moble;

    public AppUsageDetailTopModel(int itemType, Drawable icon, String title, String packageName, long wifi, long moble) {
        this.itemType = itemType;
        this.icon = icon;
        this.title = title;
        this.packageName = packageName;
        this.wifi = wifi;
        this.moble = moble;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
