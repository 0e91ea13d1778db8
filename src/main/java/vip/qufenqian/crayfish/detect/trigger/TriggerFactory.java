/*
 * Maps an action string to a trigger: both install actions get InstallTrigger, both connected
 * actions get ConnectedTrigger, and any other action gets null.
 */
package vip.qufenqian.crayfish.detect.trigger;

import android.text.TextUtils;

public class TriggerFactory {

    public static Trigger create(String action) {
        // This check comes first because a switch on a null string throws NullPointerException.
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        Trigger trigger = null;
        switch (action) {
            case "ACTION_INSTALL":
            case "ACTION_UNINSTALL":
                trigger = new InstallTrigger(action);
                break;
            case "ACTION_CONNECTED_CELLULAR":
            case "ACTION_CONNECTED_WIFI":
                trigger = new ConnectedTrigger(action);
                break;
        }
        return trigger;
    }
}
