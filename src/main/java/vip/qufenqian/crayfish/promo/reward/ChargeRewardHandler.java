/*
 * Runs a two-step charge reward flow against the SDK's charge endpoints and shows the outcome in
 * popups. handleCharge first calls charge/home; only a successful reply whose model has welcome
 * equal to 1 leads on to charge/welcome. The welcome reply is parsed into a dialog model, coins
 * from its ext are credited, and a popup offers the reward. If the user taps the popup's top
 * multiple button, an ad is loaded. After the ad succeeds, submitMultiple calls charge/multipledo
 * and shows a second popup with the combined coins.
 */
package vip.qufenqian.crayfish.promo.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.SdkManager;
import com.evtaza.sdk.tool.inner.NetRequest;

import org.json.JSONObject;

import vip.qufenqian.crayfish.entities.qfq.QfqAdDialogModel;
import vip.qufenqian.crayfish.entities.qfq.QfqBaseDataModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.promo.ChargeRewardAction;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.ToastUtil2;

public class ChargeRewardHandler implements ChargeRewardAction {
    @Override
    public void handleCharge(Activity activity, String adCode, String ownerId) {
        SdkManager.getApi().requestCharge(
                ownerId,
                "charge/home",
                null,
                new NetRequest.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null or empty home reply ends the flow silently; unlike the welcome
                        // step, no toast is shown here.
                        if (response == null || TextUtils.isEmpty(response.toString())) {
                            return;
                        }
                        // Any nonzero status means the server refused, so nothing more is
                        // requested.
                        if (response.optInt("status") != 0) {
                            return;
                        }
                        JSONObject json = response.optJSONObject("model");
                        if (json == null) {
                            return;
                        }
                        // Only welcome equal to 1 continues; a missing key reads as 0 and stops
                        // the flow.
                        if (json.optInt("welcome") != 1) {
                            return;
                        }
                        SdkManager.getApi().requestCharge(
                                ownerId,
                                "charge/welcome",
                                null,
                                new NetRequest.ResponseListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // The reply is turned back into text so Gson can map it
                                        // onto the generic QfqBaseDataModel type captured by the
                                        // TypeToken.
                                        String result = null;
                                        if (response != null) {
                                            result = response.toString();
                                        }
                                        if (TextUtils.isEmpty(result)) {
                                            return;
                                        }
                                        try {
                                            Gson gson = new Gson();
                                            QfqBaseDataModel<QfqAdDialogModel> dataModel = gson.fromJson(result,
                                                    new TypeToken<QfqBaseDataModel<QfqAdDialogModel>>() {
                                                    }.getType());
                                            // The ternary guards the null case, so a null
                                            // dataModel gives a null model here and then returns
                                            // on the next check.
                                            QfqAdDialogModel model = dataModel != null ? dataModel.model : null;
                                            if (dataModel == null) {
                                                return;
                                            }
                                            // Success needs both status 0 and a model; otherwise
                                            // the server's msg is toasted if there is one.
                                            if (dataModel.status == 0 && model != null) {
                                                // Coins are credited from ext before the popup
                                                // appears, so the base reward does not depend on
                                                // what the user taps.
                                                AdDialogHelper.rewardCoins(dataModel.ext);

                                                String title = model.title;
                                                String modelAdCode = model.adCode;
                                                int reward = model.coin;
                                                // The popup shows the base coin count; when
                                                // multipleBtn is missing, the top-button multiple is
                                                // 0.
                                                QfqPopWindowModel windowModel = new QfqPopWindowModel()
                                                        .setTitle(title)
                                                        .setAdCode(modelAdCode)
                                                        .setRewardCount(reward)
                                                        .setTopBtnMultiple(model.multipleBtn == null ? 0 : model.multipleBtn.multiple);

                                                // 显示弹窗
                                                AdDialogHelper.showPopWindow(activity, adCode, windowModel,
                                                        (s) -> {
                                                            // Only the top button of a popup with a multiple
                                                            // button reacts; any other callback value is
                                                            // ignored.
                                                            if (s.equals(windowModel.getTopBtnData()) && model.multipleBtn != null) {
                                                                // 点击了顶部按钮
                                                                String intentCode = "";
                                                                // With no intent, the ad is loaded with an empty
                                                                // code.
                                                                if (model.multipleBtn.intent != null) {
                                                                    intentCode = model.multipleBtn.intent.code;
                                                                }
                                                                AdDialogHelper.loadAd(activity,
                                                                        intentCode,
                                                                        (ok) -> {
                                                                            // A failed ad leaves the reward as it is, so
                                                                            // multipledo is called only after the ad succeeds.
                                                                            if (!ok) {
                                                                                return;
                                                                            }
                                                                            // The multiple button's own code names the reward to
                                                                            // multiply, and the title, ad code and base reward
                                                                            // are passed on so the result popup can repeat them.
                                                                            submitMultiple(activity, adCode, ownerId, model.multipleBtn.code, title, modelAdCode, reward);
                                                                        });
                                                            }
                                                        });
                                            } else {
                                                if (!TextUtils.isEmpty(dataModel.msg)) {
                                                    ToastUtil2.showToast(activity.getApplicationContext(), dataModel.msg);
                                                }
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(String err) {
                                        // Errors in the welcome step are toasted, but only when
                                        // the message is non-empty.
                                        if (!TextUtils.isEmpty(err)) {
                                            ToastUtil2.showToast(activity.getApplicationContext(), err);
                                        }
                                    }
                                });
                    }

                    // A failed home request ends the flow with no feedback to the user.
                    @Override
                    public void onErrorResponse(String err) {
                        // 忽略
                    }
                });
    }

    /**
     * Asks charge/multipledo to apply the multiple named by suvCode and shows a result popup.
     * slotCode is the ad slot for the popup, and adCode is the one shown inside it.
     */
    private void submitMultiple(Activity activity, String slotCode, String ownerId, String suvCode, String title, String adCode, int reward) {
        try {
            JSONObject object = new JSONObject();
            // The outer catch also takes a JSONException from put, in which case no request is
            // sent.
            object.put("code", suvCode);
            SdkManager.getApi().requestCharge(
                    ownerId,
                    "charge/multipledo",
                    object,
                    new NetRequest.ResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int status = response.optInt("status");
                            if (status == 0) {
                                JSONObject first = response.optJSONObject("model");
                                // The result popup shows the base reward plus the extra coin from
                                // the reply; for example, a base of 100 and a coin of 200 shows
                                // 300.
                                if (first != null) {
                                    // 显示领取结果
                                    AdDialogHelper.showPopWindow(activity, slotCode, new QfqPopWindowModel()
                                                    .setTitle(title).setAdCode(adCode).setRewardCount(reward + first.optInt("coin")),
                                            null);
                                }
                            } else {
                                // On failure the server's msg is toasted; optString returns an
                                // empty string for a missing key, so then nothing is shown.
                                if (!TextUtils.isEmpty(response.optString("msg"))) {
                                    ToastUtil2.showToast(activity.getApplicationContext(), response.optString("msg"));
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(String err) {
                            // Unlike the welcome step, this error is toasted without first
                            // checking whether it is empty.
                            ToastUtil2.showToast(activity.getApplicationContext(), err);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
