/*
 * Carries out the all-group API actions: coin refresh, update check, member binding and a
 * welcome-reward flow. Most work is asynchronous, so results arrive in callbacks that use the
 * captured Activity instead of return values. The welcome flow is a chain: charge/home decides
 * whether to continue, charge/welcome supplies a popup, and a top-button click plays a rewarded
 * video. A finished video calls postQfqWelcomeMultiple, which posts to charge/multipledo and shows
 * a second popup with the raised reward. On success the welcome response's ext block is passed to
 * refreshQfqMoney.
 */
package vip.qfq.component.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.DataManager;
import com.evtaza.sdk.tool.LoginListeners;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.NetworkCallbacks;

import org.json.JSONObject;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.ad.QfqPopWindowModel;
import vip.qfq.component.entities.qfq.ad.QfqAdDialogModel;
import vip.qfq.component.manager.QfqAllGroupApiManager;
import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.user.ApiAddress;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.util.QfqToastUtil;
import vip.qfq.component.view.QfqMustDownloadDialogView;

public class QfqAllGroupApiManagerImpl implements QfqAllGroupApiManager {

    @Override
    public void refreshQfqMoney(QfqExtModel ext) {
        // A null ext is ignored; otherwise its coin value is pushed to the requester's
        // refreshCoin.
        if(ext != null) {
            DataManager.getRequester().refreshCoin(ext.getCoin());
        }
    }

    @Override
    public void checkAppUpdate(final Activity activity, final boolean isUserAction) {
        try {
            // The result comes back in a callback, so the Activity is checked again there and
            // nothing is shown once it is finishing.
            AdSwitch.getInstance().requestUpdate(model -> {
                if(activity != null && !activity.isFinishing()) {
                    // With no model or no apk, a user-started check shows a toast with the current
                    // version name and stops. An automatic check (isUserAction false) shows
                    // nothing in that case.
                    if((model == null || TextUtils.isEmpty(model.getApk())) && isUserAction) {
                        QfqToastUtil.show(activity.getApplicationContext(), "当前已是最新版本" + QfqSystemUtil.getVersionName(activity.getApplicationContext()));
                        return;
                    }
                    // A model with an apk still shows no dialog when ignore equals 1.
                    if(model != null && model.getIgnore() != 1 && model != null && !TextUtils.isEmpty(model.getApk())) {
                        new QfqMustDownloadDialogView(activity, model).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void bindMember(LoginListeners.LoginCallback callback, String toBindId) {
        // A null or empty id binds without a target; any other id is passed on as the member to
        // bind to.
        if(TextUtils.isEmpty(toBindId)) {
            DataManager.getUserManager().bind(callback);
        } else {
            DataManager.getUserManager().bind(toBindId, callback);
        }
    }

    /**
     * 请求欢迎页数据
     */
    @Override
    @Deprecated
    public void postQfqWelcome(final Activity activity, final String from) {
        // Both requests go to the same base address, which is captured once so the nested welcome
        // call uses it too.
        final String baseUrl = ApiAddress.getQfqDataApi();
        String path = "charge/home";
        DataManager.getRequester().post(baseUrl, path, null, new NetworkCallbacks.ResponseCallback() {
            @Override
            public void onResponse(final JSONObject homeResponse) {
                // Status 0 means success; the welcome request is sent only when the home model
                // also has welcome set to 1.
                if(null != homeResponse && !TextUtils.isEmpty(homeResponse.toString()) && homeResponse.optInt("status") == 0) {
                    JSONObject data = homeResponse.optJSONObject("model");
                    if(null != data && data.optInt("welcome") == 1){
                        DataManager.getRequester().post(baseUrl, "charge/welcome", null, new NetworkCallbacks.ResponseCallback() {
                            @Override
                            public void onResponse(JSONObject welcomeResponse) {
                                QfqBaseDataModel<QfqAdDialogModel> model = null;
                                try {
                                    String jsonString = null;
                                    if(null != welcomeResponse) {
                                        jsonString = welcomeResponse.toString();
                                    }

                                    if(!TextUtils.isEmpty(jsonString)) {
                                        // The anonymous TypeToken keeps the generic type, so Gson
                                        // fills model as a QfqAdDialogModel rather than a generic
                                        // map.
                                        model = new Gson().fromJson(jsonString, new TypeToken<QfqBaseDataModel<QfqAdDialogModel>>(){}.getType());

                                        // Read before the null check, which is why it guards
                                        // against a null model itself.
                                        final QfqAdDialogModel dataModel = null != model ? model.model : null;
                                        if(null == model) {
                                            return;
                                        }
                                        if(model.status == 0 && null != dataModel) { //请求成功
                                            refreshQfqMoney(model.ext);
                                            final String title = dataModel.title;
                                            final String adCode = dataModel.adCode;
                                            final int wantReward = dataModel.coin;
                                            // The top button's multiple falls back to 0 when the
                                            // response has no multipleBtn.
                                            final QfqPopWindowModel windowModel = new QfqPopWindowModel()
                                                    .setTitle(title)
                                                    .setAdCode(adCode)
                                                    .setRewardCount(wantReward)
                                                    .setTopBtnMultiple(dataModel.multipleBtn == null ? 0 : dataModel.multipleBtn.multiple);

                                            windowModel.setDialogType(4); //设置弹窗样式

                                            QfqAdLoaderUtil.loadPopWindow(activity, from, windowModel, clickData -> {
                                                // Only the top button of a popup with a multiple
                                                // button continues to the video; any other click
                                                // ends the flow.
                                                if(clickData.equals(windowModel.getTopBtnData()) && dataModel.multipleBtn != null) {
                                                    final Activity targetActivity = activity;
                                                    final String fromStr = from;
                                                    // Falls back to an empty string when the button has
                                                    // no intent; this code is the ad code used for the
                                                    // rewarded video.
                                                    final String finalWelcomeTabCode = dataModel.multipleBtn.intent == null ? "" : dataModel.multipleBtn.intent.code;
                                                    QfqAdLoaderUtil.loadRewardedVideo(targetActivity, finalWelcomeTabCode, rewarded -> {
                                                        if (rewarded) { //激励视频完成后才刷新结算
                                                            // Passes the original title, adCode and base reward
                                                            // so the follow-up popup can add the bonus to them.
                                                            postQfqWelcomeMultiple(targetActivity, fromStr, dataModel.multipleBtn.code, title, adCode, wantReward);
                                                        }
                                                    });
                                                }
                                            });
                                        } else{
                                            // A non-zero status, or a success with no model, only
                                            // shows the server's msg, and only when that msg is
                                            // non-empty.
                                            if(!TextUtils.isEmpty(model.msg)) {
                                                QfqToastUtil.show(activity.getApplicationContext(), model.msg);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onErrorResponse(String msg) {
                                // A failed welcome request shows the error text as a toast.
                                QfqToastUtil.show(activity.getApplicationContext(), msg);
                            }
                        });

                    }
                }
            }

            // A failed home request ends the flow with no message to the user.
            @Override
            public void onErrorResponse(String msg) {
            }
        });
    }

    /**
     * 询问广告倍数
     */
    @Deprecated
    private void postQfqWelcomeMultiple(final Activity activity, final String from, String code, final String title, final String adCode, final int wantReward) {
        // The try block is needed because JSONObject.put declares JSONException.
        try {
            JSONObject params = new JSONObject();
            params.put("code", code);
            DataManager.getRequester().post(ApiAddress.getQfqDataApi(), "charge/multipledo", params, new NetworkCallbacks.ResponseCallback() {
                @Override
                public void onResponse(final JSONObject jsonObject) {
                    // On status 0 the second popup shows base reward plus the server's coin: a
                    // wantReward of 100 and a coin of 50 gives 150. A missing coin counts as 0.
                    if(jsonObject.optInt("status") == 0) {
                        final JSONObject model = jsonObject.optJSONObject("model");
                        if(model != null) {
                            // No click listener and no dialog type are set here, so a click on
                            // this popup starts no further step.
                            QfqAdLoaderUtil.loadPopWindow(activity, from, new QfqPopWindowModel()
                                    .setTitle(title)
                                    .setAdCode(adCode)
                                    .setRewardCount(wantReward + model.optInt("coin")), null);
                        }
                    } else {
                        // A non-zero status shows the server's msg only when it is non-empty.
                        if(!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            QfqToastUtil.show(activity.getApplicationContext(), jsonObject.optString("msg"));
                        }
                    }
                }

                @Override
                public void onErrorResponse(String msg) {
                    // A network failure on charge/multipledo is shown to the user as a toast.
                    QfqToastUtil.show(activity.getApplicationContext(), msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
