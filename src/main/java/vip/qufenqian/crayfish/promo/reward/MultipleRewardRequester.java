/*
 * Asks the SDK's Multiple endpoint for a multiplied reward and, on success, credits coins and may
 * show a popup. The request body carries the reward code and the multiplier, and the reply is
 * parsed into DrBaseDataModel<MultipleModel>. The server decides through model.result whether the
 * popup appears. Failures toast the server message or the network error.
 */
package vip.qufenqian.crayfish.promo.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.SdkManager;
import com.evtaza.sdk.tool.inner.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.reward.MultipleModel;
import vip.qufenqian.crayfish.promo.MultipleRewardAction;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.ToastUtil2;

public class MultipleRewardRequester implements MultipleRewardAction {
    @Override
    public void requestMultiple(Activity activity, String adCode, String ownerId, String code,
                                int multiple) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only logged, and the request still goes out with whatever fields
        // were already added.
        try {
            jsonObject.put("code", code);
            jsonObject.put("multiple", multiple);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkManager.getApi().request(
                ownerId,
                "Multiple",
                jsonObject,
                new  NetRequest.ResponseListener(){
                    @Override
                    public void onResponse(JSONObject response) {
                        String result = null;
                        if (response != null) {
                            result = response.toString();
                        }
                        // A null reply becomes an empty string, and handling ends without
                        // feedback.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            DrBaseDataModel<MultipleModel> dataModel = gson.fromJson(result,
                                    new TypeToken<DrBaseDataModel<MultipleModel>>() {
                                    }.getType());
                            if (dataModel == null) {
                                return;
                            }
                            if (dataModel.status == 0 && dataModel.model != null) {
                                // Coins from ext are credited whether or not the popup is then
                                // shown.
                                AdDialogHelper.rewardCoins(dataModel.model.ext);
                                // 服务端控制是否展示窗体
                                if (dataModel.model.result) {
                                    // The count shown is money plus money divided by multiple; for
                                    // example, money 300 with multiple 3 shows 300 + 100 = 400.
                                    QfqPopWindowModel model = new QfqPopWindowModel().setRewardCount(dataModel.model.money + dataModel.model.money / multiple);
                                    AdDialogHelper.showPopWindow(activity, adCode, model,null);
                                }
                            } else {
                                // On failure the server's message field is toasted; an empty
                                // message shows nothing.
                                if (!TextUtils.isEmpty(dataModel.message)) {
                                    ToastUtil2.showToast(activity.getApplicationContext(), dataModel.message);
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String err) {
                        // Network errors are toasted exactly as received.
                        ToastUtil2.showToast(activity.getApplicationContext(), err);
                    }
                }
        );
    }
}
