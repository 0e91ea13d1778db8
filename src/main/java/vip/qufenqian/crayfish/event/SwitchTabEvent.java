/*
 * Subclass that only passes the tab on to TabSelectEvent. Anything subscribed to TabSelectEvent
 * also receives it, while code can still test for the narrower type.
 */
package vip.qufenqian.crayfish.event;

import vip.qufenqian.crayfish.constant.BottomTabEnum;
import vip.qufenqian.crayfish.webbridge.TabSelectEvent;

/**
 * A tab jump from a tab's own icons; the main screen hears it as a {@link TabSelectEvent}.
 */
public class SwitchTabEvent extends TabSelectEvent {
    public SwitchTabEvent(BottomTabEnum tab) {
        super(tab);
    }
}
