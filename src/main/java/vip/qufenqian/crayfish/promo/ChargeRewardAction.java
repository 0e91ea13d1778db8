/*
 * Contract for the welcome reward flow; AwardManager.showAward calls it through
 * ChargeRewardHandler.
 */
package vip.qufenqian.crayfish.promo;

import android.app.Activity;

/** The welcome reward: asks the server, shows the pop-up, multiplies after a video. */
public interface ChargeRewardAction {
    void handleCharge(Activity activity, String adCode, String ownerId);
}
