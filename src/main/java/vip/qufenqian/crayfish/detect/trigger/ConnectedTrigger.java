/*
 * Trigger for the connected actions, naming separate preference keys for the last full-screen load
 * time and the last popup time.
 */
package vip.qufenqian.crayfish.detect.trigger;

public class ConnectedTrigger extends Trigger {

    public ConnectedTrigger(String action) {
        super(action);
    }

    @Override
    public String getLoadTimeKey() {
        return "LAST_LOAD_FULL_SCREEN_TIME_FROM_CONNECTED";
    }

    @Override
    public String getPopupTimeKey() {
        return "LAST_POPUP_TIME_FROM_CONNECTED";
    }
}
