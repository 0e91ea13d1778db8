/*
 * Row with the fixed item type 10011; it carries no data, only its type.
 */
package vip.qufenqian.crayfish.entities.common;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** The "nothing here" row. */
public class NoDataModel implements MultiItemEntity {
    public static final int TYPE = 10011;

    @Override
    public int getItemType() {
        return TYPE;
    }
}
