/*
 * Base for native pages that show coin rewards and a weekly sign-in card. initViews sets the
 * layout, prepares shared helpers, and follows the user's ext data to keep the coin balance. It
 * then sets up the optional swipe layout, runs the subclass initViews, and registers for EventBus
 * events, which onDestroy undoes. fetchTimeAward sends a signed request and may show a popup whose
 * top button plays an ad before the award is granted. bindWeekSignin draws the sign-in card. Its
 * button either plays an ad and then signs in, or checks the withdraw list and then asks for a
 * draw. A sticky FlagHolder event reloads data through loadData.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.RequestClient;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.evtaza.sdk.tool.inner.ResponseHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import api.ApiClient;
import api.ApiConfig;

import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.component.storage.QfqExtModel;
import vip.qfq.component.user.QfqUserManager;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.crayfish.entities.base.DrBaseDataModel;
import vip.qufenqian.crayfish.entities.index.TimeAwardInfo;
import vip.qufenqian.crayfish.entities.qfq.PostMultipleDoModel;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;
import vip.qufenqian.crayfish.entities.redpacket.WeekSigninInfo;
import vip.qufenqian.crayfish.entities.redpacket.WeekSigninModel;
import vip.qufenqian.crayfish.webbridge.FlagHolder;
import vip.qufenqian.crayfish.promo.AwardManager;
import vip.qufenqian.crayfish.util.AdDialogHelper;
import vip.qufenqian.crayfish.util.AppSettingsNavigator;
import vip.qufenqian.crayfish.util.JsonMapUtil;
import vip.qufenqian.crayfish.util.ResourceUtil;
import vip.qufenqian.crayfish.util.RetrofitCallback;
import vip.qufenqian.crayfish.util.ToastUtil2;
import vip.qufenqian.crayfish.util.UrlUtil;
import vip.qufenqian.crayfish.util.ViewClicks;
import vip.qufenqian.redpacket.R;

public abstract class BaseDrNativeFragment extends BaseFragment {
    protected HashMap<String, PostMultipleDoModel> postModels;
    protected Gson gson;
    protected SwipeRefreshLayout swipeLayout;
    protected Handler handler;
    /**
     * Last coin balance from the user ext data. fetchWeekSignin subtracts it from the new balance
     * to size the reward popup. It changes only through onUserInfoLoaded.
     */
    protected int coin = 0;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The content must be set before initSwipeLayout and initViews look up views.
        setContentView(getLayoutId());
        // gson is shared by both sign-in callbacks. The no-argument Handler binds to the looper of
        // the thread running initViews.
        gson = new Gson();
        postModels = new HashMap<>();
        handler = new Handler();

        // This fragment is passed as the owner of the observation, together with onUserInfoLoaded.
        QfqUserManager.getInstance().observeQfqUserExt(this, this::onUserInfoLoaded);

        initSwipeLayout();

        // Runs after the content and swipe layout exist, so subclasses can look up views.
        initViews();

        // Registered last because the subscriber is sticky: an already posted FlagHolder is
        // delivered during register and calls loadData, which needs the views built. It must be
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void onUserInfoLoaded(QfqBaseDataModel qfqBaseDataModel) {
        // A null model or ext is ignored and coin keeps its previous value.
        if (qfqBaseDataModel != null && qfqBaseDataModel.ext != null) {
            coin = qfqBaseDataModel.ext.getCoin();
            onExtUpdated(qfqBaseDataModel.ext);
        }
    }

    /**
     * Called after coin has been updated from the same ext.
     */
    protected abstract void onExtUpdated(QfqExtModel ext);

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initSwipeLayout() {
        // The swipe layout is optional and looked up by name. If it is missing, swipeLayout stays
        // null. It starts disabled so the user cannot pull until data has loaded.
        if (ResourceUtil.getViewId(getActivity(), "swipeLayout") != 0) {
            swipeLayout = getViewById(ResourceUtil.getViewId(getActivity(), "swipeLayout"));
            swipeLayout.setEnabled(false);
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
    }

    @Override
    protected void finishRefresh() {
        // Precondition: the layout has a swipe layout, since swipeLayout is not null-checked here.
        // Pull-to-refresh is enabled only after the first refresh ends.
        swipeLayout.setEnabled(true);
        swipeLayout.setRefreshing(false);
    }

    /**
     * Called once from initViews(Bundle), after the content is set and before EventBus
     * registration.
     */
    public abstract void initViews();

    public abstract void loadData();

    public abstract int getLayoutId();

    /**
     * The page name is passed to every popup and to the award grant.
     */
    protected abstract String getPageName();

    protected void fetchTimeAward(int type, String adCode, String source) {
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject object = new JSONObject();
            // For example, type 2 builds {"type":2}. The signed JSON is flattened into request
            // parameters. If JSON handling fails, the request is sent with whatever params holds.
            object.put("type", type);
            params.putAll(JsonMapUtil.toMap(new JSONObject(BrowserLauncher.signJson(object.toString()))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getDrService().getTimeAward(params).enqueue(new RetrofitCallback<DrBaseDataModel<TimeAwardInfo>>() {
            @Override
            public void onFailure(Call<DrBaseDataModel<TimeAwardInfo>> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            protected void onError(Response<DrBaseDataModel<TimeAwardInfo>> response) {
                super.onError(response);
            }

            @Override
            protected void onSuccess(Response<DrBaseDataModel<TimeAwardInfo>> response) {
                if (response.body() == null) return;
                TimeAwardInfo model = response.body().model;
                // The popup appears only when status is 0, a model exists and result is true.
                // onAwardCompleted runs for status 0 with a model even when result is false. The
                // message toast shows for any non-null body.
                if (response.body().status == 0 && model != null) {
                    if (model.result) {
                        QfqPopWindowModel data = new QfqPopWindowModel().setAdCode(adCode).setRewardCount(model.coin)
                                .setTopBtnMultiple(model.multiple);
                        AdDialogHelper.showPopWindow(getActivity(), getPageName(), data, btnData -> onPopupChoice(data, source, model, btnData));
                    }
                    onAwardCompleted(type, model.second);
                }

                ToastUtil2.showToast(getAppContext(), response.body().message);
            }

            private void onPopupChoice(QfqPopWindowModel data, String source, TimeAwardInfo model, String btnData) {
                // Only the top button starts an ad, with source as the ad slot. Every other choice
                // closes without a reward.
                if (btnData.equals(data.getTopBtnData())) {
                    AdDialogHelper.loadAd(getActivity(), source,
                            success -> onRewardConfirmed(model, success));
                }
            }

            private void onRewardConfirmed(TimeAwardInfo model, boolean success) {
                if (success) {
                    // The award is granted only after the ad reports success, using the server's
                    // code and multiplier.
                    AwardManager.getInstance().grantAward(getActivity(), getPageName(), ApiConfig.getApiHost(), model.code, model.multiple);
                }
            }
        });
    }

    /**
     * Receives the requested type and the model's second value after a status-0 response.
     */
    protected abstract void onAwardCompleted(int type, long second);

    public void bindWeekSignin(WeekSigninModel signinModel) {
        try {
            // The card is never touched once the host activity is finishing or gone. All
            // exceptions in this method are swallowed.
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
                return;
            TextView btn = getViewById(R.id.weekSigninBtn);
            // A null model hides the panel and button. The click listener is still attached, and
            // onWeekSigninClick returns early for null.
            getViewById(R.id.weekSigninPnl).setVisibility(signinModel == null ? View.GONE : View.VISIBLE);
            btn.setVisibility(signinModel == null ? View.GONE : View.VISIBLE);
            if (signinModel != null) {
                int count = signinModel.signincomplete;
                // Days still needed. For example, signincomplete 7 and signincount 5 give rest 2.
                int rest = signinModel.signincomplete - signinModel.signincount;
                String btnText;
                int btnBg = R.drawable.home_redpacket_week_signin_btn_dark;
                // Not signed today with days left gets the light button. Only rest 1 puts the
                // money into the text.
                if (!signinModel.today && rest > 0) {
                    btnText = rest == 1 ? "签到领" + signinModel.money + "元红包" : "签到领奖励";
                    btnBg = R.drawable.home_redpacket_week_signin_btn_light;
                } else {
                    // && binds tighter than ||, so this reads (today and count 0) or (no days left
                    // and no draw). Otherwise rest above 0 formats the remaining days and money.
                    // What is left (no days left and draw allowed) shows the withdraw text on a
                    // light button. For example, today true, count 3, complete 7 gives rest 4 and
                    // the remaining-days text.
                    if (signinModel.today && signinModel.signincount == 0 || rest <= 0 && !signinModel.isdraw) {
                        btnText = "明日签到继续领奖";
                    } else if (rest > 0 || !signinModel.isdraw) {
                        btnText = String.format("再签%s天%s%s元", rest, signinModel.isdraw ? "可提" : "奖励", signinModel.money);
                    } else {
                        btnText = String.format("提现%s元", signinModel.money);
                        btnBg = R.drawable.home_redpacket_week_signin_btn_light;
                    }
                }

                SpannableStringBuilder style = new SpannableStringBuilder("连续签到领现金红包");
                // Colors the last four characters of the nine-character title, range 5 to 9.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1300")), style.length() - 4, style.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                TextView signinTitleTv = getViewById(R.id.weekSigninTitleTv);
                signinTitleTv.setText(style);

                TextView signinTipTv = getViewById(R.id.weekSigninTipTv);
                signinTipTv.setText(String.format("%s%s元", signinModel.isdraw ? "提现" : "", signinModel.money));
                btn.setText(btnText);
                btn.setBackgroundResource(btnBg);

                LinearLayout resultPnl = getViewById(R.id.weekSigninResultPnl);
                // The row is rebuilt on every bind, so the old icons and lines are removed first.
                resultPnl.removeAllViews();
                // One params object is shared by all lines. Zero width with weight 1 splits the
                // free width evenly, and height is 5dp.
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(0, QfqDensityUtil.dip2px(getActivity(), 5), 1.f);
                for (int i = 0; i < count; i++) {
                    boolean isLast = i == count - 1;
                    boolean activate = signinModel.signincount > i;
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageResource(isLast ? R.drawable.home_redpacket_week_signin_redpacket : (activate ? R.drawable.home_redpacket_week_signin_yes : R.drawable.home_redpacket_week_signin_no));
                    imageView.setElevation(1);
                    imageView.setTag("weekSigninIv" + (i + 1));
                    resultPnl.addView(imageView);

                    if (!isLast) {
                        View line = new View(getActivity());
                        line.setBackgroundColor(Color.parseColor(activate ? "#FCB31D" : "#D9D9D9"));
                        line.setLayoutParams(lineParams);
                        line.setTag("weekSigninLine" + (i + 1));
                        resultPnl.addView(line);
                    }
                }
            }
            // Repeated taps are throttled. The model bound here is captured for the click.
            ViewClicks.throttleClick(btn, view -> onWeekSigninClick(signinModel, view));
        } catch (Exception e) {
        }
    }

    private void onWeekSigninClick(WeekSigninModel signinModel, Object view) {
        if (signinModel == null) return;
        int rest = signinModel.signincomplete - signinModel.signincount;
        // With days left, the ad plays only if today is not yet signed, and a signed day does
        // nothing. With no days left, only an allowed draw leads to a withdraw request.
        if (rest > 0) {
            if (!signinModel.today) {
                AdDialogHelper.loadAd(getActivity(), "serialSign_reward", this::onSerialSignRewarded);
            }
        } else {
            if (signinModel.isdraw) {
                requestWithdraw();
            }
        }
    }

    private void onSerialSignRewarded(boolean success) {
        if (success) {
            fetchWeekSignin();
        }
    }

    private void fetchWeekSignin() {
        // The sign-in call runs only after a successful ad.
        RequestClient.getInstance().request(ApiConfig.getApiHost(),
                "WeekSignIn", null,
                new ResponseHelper.Callback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String responseText = response == null ? null : response.toString();
                            if (TextUtils.isEmpty(responseText)) return;
                            DrBaseDataModel<WeekSigninInfo> dataModel = gson.fromJson(responseText, new TypeToken<DrBaseDataModel<WeekSigninInfo>>() {
                            }.getType());
                            if (dataModel.status == 0 && dataModel.model != null) {
                                // today is forced to true locally before rebinding, so the button
                                // shows the signed state.
                                dataModel.model.today = true;
                                bindWeekSignin(dataModel.model);
                                if (dataModel.model.ext != null) {
                                    // For example, coin 100 and a new balance of 150 show a popup
                                    // for 50. A zero or negative difference shows nothing.
                                    int addMoney = dataModel.model.ext.coin - coin;
                                    if (addMoney > 0) {
                                        AdDialogHelper.showPopWindow(getActivity(), getPageName(),
                                                new QfqPopWindowModel().setRewardCount(addMoney),
                                                null);
                                    }
                                }
                            } else {
                                // The server's message is shown on any non-zero status or missing
                                // model. An empty response or a parse error ends silently.
                                ToastUtil2.showToast(getAppContext(), dataModel.message);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onErrorResponse(String msg) {
                        ToastUtil2.showToast(getAppContext(), msg);
                    }
                });
    }

    private void requestWithdraw() {
        RequestClient.getInstance().request(ApiConfig.getQfqDataApi(),
                "v1/withdrawlist", null,
                new ResponseHelper.Callback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing response or model, or a wechat value of 0 or less, opens the
                        // mini program. Otherwise the draw request is sent.
                        JSONObject model = response == null ? null : response.optJSONObject("model");
                        int wechat = model == null ? 0 : model.optInt("wechat");
                        if (wechat <= 0) {
                            AppSettingsNavigator.openMiniProgram(getAppContext(), MyApplication.wechatAppId, "YOUR_MINI_PROGRAM_ORIGINAL_ID",
                                    "pages/xnkad2/a?a=1&_token=" + UrlUtil.urlEncode(MyApplication.defaultText));
                        } else {
                            // The draw request is made only when the withdraw list reports wechat
                            // above 0.
                            RequestClient.getInstance().request(ApiConfig.getApiHost(),
                                    "WeekSignInDraw", null,
                                    new ResponseHelper.Callback() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                String responseText = response == null ? null : response.toString();
                                                if (TextUtils.isEmpty(responseText)) return;
                                                DrBaseDataModel<WeekSigninInfo> dataModel = gson.fromJson(responseText, new TypeToken<DrBaseDataModel<WeekSigninInfo>>() {
                                                }.getType());
                                                if (dataModel.status == 0 && dataModel.model != null) {
                                                    // Rebinds with the server's model as returned, with
                                                    // no local today override, then confirms the
                                                    // submission.
                                                    bindWeekSignin(dataModel.model);
                                                    ToastUtil2.showToast(getAppContext(), "提现申请已提交");
                                                } else {
                                                    ToastUtil2.showToast(getAppContext(), dataModel.message);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(String msg) {
                                            ToastUtil2.showToast(getAppContext(), msg);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onErrorResponse(String msg) {
                        ToastUtil2.showToast(getAppContext(), msg);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments, such as inactive tabs, skip the balance refresh. It runs again when
        // they are shown.
        if (isVisible()) QfqUserManager.getInstance().refreshMoney();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isVisible()) QfqUserManager.getInstance().refreshMoney();
    }

    /**
     * Delivered on the main thread. Being sticky, an event posted before registration still
     * arrives.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagHolder holder) {
        // Only an enabled flag triggers loadData. Null or disabled events are ignored.
        if (holder != null && holder.enabled) loadData();
    }
}
