/*
 * Carries the bottom tab that WebAppBridge.openActivity asks to select, posted on the event bus.
 */
package vip.qufenqian.crayfish.webbridge;

import vip.qufenqian.crayfish.constant.BottomTabEnum;

/**
 * 设置tab选中
 */
public class TabSelectEvent {
    private BottomTabEnum tab;

    public TabSelectEvent(BottomTabEnum tab) {
        this.tab = tab;
    }

    public BottomTabEnum getTab() {
        return tab;
    }
}
