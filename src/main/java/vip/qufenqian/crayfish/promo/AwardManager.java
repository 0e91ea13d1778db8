/*
 * Acts as the single entry point for rewards. The shared instance holds one ChargeRewardHandler
 * and one MultipleRewardRequester behind their interfaces and forwards calls to them unchanged;
 * award and claim are aliases of grantAward. recordCount keeps a counter per key in SpUtil
 * storage.
 */
package vip.qufenqian.crayfish.promo;

import android.app.Activity;
import android.content.Context;

import vip.qufenqian.crayfish.promo.reward.ChargeRewardHandler;
import vip.qufenqian.crayfish.promo.reward.MultipleRewardRequester;
import vip.qufenqian.crayfish.util.SpUtil;

/**
 * The app's rewards: the welcome reward through {@link ChargeRewardAction}, multiplied rewards
 * through {@link MultipleRewardAction}, and visit counters.
 */
public class AwardManager {
    private static final AwardManager INSTANCE = new AwardManager();
    /**
     * Both handlers are created with the instance and never replaced, so every caller shares them.
     */
    private final ChargeRewardAction chargeReward = new ChargeRewardHandler();
    private final MultipleRewardAction multipleReward = new MultipleRewardRequester();

    public static AwardManager getInstance() {
        return INSTANCE;
    }

    /**
     * The parameter names differ from the interface's: dialogKey and host arrive there as adCode
     * and ownerId.
     */
    public void showAward(Activity activity, String dialogKey, String host) {
        chargeReward.handleCharge(activity, dialogKey, host);
    }

    /**
     * The five arguments pass through as they are; multiple is the factor of the reward claimed by
     * code.
     */
    public void grantAward(Activity activity, String dialogKey, String host, String code, int multiple) {
        multipleReward.requestMultiple(activity, dialogKey, host, code, multiple);
    }

    public void award(Activity activity, String dialogKey, String host, String code, int multiple) {
        grantAward(activity, dialogKey, host, code, multiple);
    }

    public void claim(Activity activity, String dialogKey, String host, String code, int multiple) {
        grantAward(activity, dialogKey, host, code, multiple);
    }

    /** Counts one more of the key (e.g. splash visits); returns the new count. */
    public int recordCount(Context context, String key) {
        // A key that was never stored reads as 0, so its first call stores and returns 1.
        int count = SpUtil.getInt(context, key, 0) + 1;
        SpUtil.putInt(context, key, count);
        return count;
    }
}
