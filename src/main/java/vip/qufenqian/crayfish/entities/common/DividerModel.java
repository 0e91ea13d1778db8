/*
 * Row with the fixed item type 10010, distinct from NoDataModel's 10011, so one adapter can tell
 * the two apart.
 */
package vip.qufenqian.crayfish.entities.common;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A divider row. */
public class DividerModel implements MultiItemEntity {
    public static final int TYPE = 10010;

    @Override
    public int getItemType() {
        return TYPE;
    }
}
