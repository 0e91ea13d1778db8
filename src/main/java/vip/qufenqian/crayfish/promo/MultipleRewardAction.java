/*
 * Contract for claiming a reward times multiple; AwardManager.grantAward reaches it through
 * MultipleRewardRequester.
 */
package vip.qufenqian.crayfish.promo;

import android.app.Activity;

/** Claims a multiplied reward by its code. */
public interface MultipleRewardAction {
    void requestMultiple(Activity activity, String adCode, String ownerId, String code, int multiple);
}
