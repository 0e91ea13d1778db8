/*
 * Trigger for the install actions, with its own load-time key and no popup-time key, for which it
 * returns null.
 */
package vip.qufenqian.crayfish.detect.trigger;

public class InstallTrigger extends Trigger {

    public InstallTrigger(String action) {
        super(action);
    }

    @Override
    public String getLoadTimeKey() {
        return "LAST_LOAD_FULL_SCREEN_TIME_FROM_INSTALL";
    }

    @Override
    public String getPopupTimeKey() {
        return null;
    }
}
