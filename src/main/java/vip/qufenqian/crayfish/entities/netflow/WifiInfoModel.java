/*
 * Single-type list row, as getItemType always returns 0. Both values are set once in the
 * constructor and stay public for the adapter to read.
 */
package vip.qufenqian.crayfish.entities.netflow;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A Wi-Fi network in the list: its name and whether the phone is on it. */
public class WifiInfoModel implements MultiItemEntity {
    public String SSID;
    public boolean isConnected;

    public WifiInfoModel(String ssid, boolean connected) {
        SSID = ssid;
        isConnected = connected;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
