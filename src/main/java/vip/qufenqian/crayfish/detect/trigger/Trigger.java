/*
 * Base class for action triggers. Each instance keeps the action it was built with, shows the
 * detect window for an intent, and opens a full-screen ad tagged with that action. Subclasses
 * supply only the preference keys. When an ad shows, the current time in milliseconds is saved
 * under the subclass's load-time key.
 */
package vip.qufenqian.crayfish.detect.trigger;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import vip.qufenqian.common.ad.AdManager;
import vip.qufenqian.common.ad.FullScreenAdCallbackAdapter;
import vip.qufenqian.crayfish.detect.DetectWindow;
import vip.qufenqian.crayfish.util.SpUtil;

public abstract class Trigger {

    private String action;

    public Trigger(String action) {
        this.action = action;
    }

    public void showWindow(Context context, Intent intent) {
        DetectWindow.show(context, intent);
    }

    public void showAd(Context context, String slotId) {
        AdManager.getInstance().openFullScreenAd(context, this.action, slotId, new FullScreenAdCallbackAdapter(){
            @Override
            public void onAdShow() {
                super.onAdShow();
                // Remember when the full-screen ad was last shown for this trigger
                String loadTimeKey = Trigger.this.getLoadTimeKey();
                // A null or empty key skips the write, so a subclass can opt out of recording the
                // time.
                if (!TextUtils.isEmpty(loadTimeKey)) {
                    SpUtil.putLong(context, loadTimeKey, System.currentTimeMillis());
                }
            }
        });
    }

    public abstract String getLoadTimeKey();

    /**
     * Can be null, as it is in InstallTrigger, so any caller using it as a key has to check it
     * first.
     */
    public abstract String getPopupTimeKey();
}
