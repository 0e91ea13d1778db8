/*
 * Base screen for the user-center tab. A subclass supplies the layout and the settings rows; this
 * class shows those rows in a RecyclerView, plus a feed ad, an interstitial ad and up to two task
 * cards fetched from the server. onCreateView fixes the order: inflate, work out the ad intervals,
 * bind the list, let the subclass update its channel view, load ads, then request the cards. Rows
 * go through QfqUserManager, whose observed list drives the adapter. The flags feedAdShow and
 * dialogAdShow are cleared when an ad is loaded or shown and set again by delayed Handler
 * callbacks, which throttles reloads each time the fragment becomes visible.
 */
package vip.qfq.component.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.evtaza.sdk.tool.ApiClient;
import com.evtaza.sdk.tool.InteractionAd;
import com.evtaza.sdk.tool.inner.AdSwitch;
import com.evtaza.sdk.tool.inner.ApiRequest;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.R;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.base.QfqBaseFragment;
import vip.qfq.component.manager.QfqComponentManager;
import vip.qfq.component.storage.TabItemModel;
import vip.qfq.component.util.QfqDensityUtil;
import vip.qfq.component.util.QfqStringUtil;
import vip.qfq.component.util.QfqWebUtil;

/**
 * Fragment：我的
 *
 */

public abstract class BaseUserCenterFragment extends QfqBaseFragment{

    /**
     * Argument keys carry the intervals in seconds, but the same keys in saved state hold
     * milliseconds, which is why a restore skips the conversion.
     */
    public static final String FEED_AD_GAP_SECOND = "feedAdGapTime";
    public static final String DIALOG_AD_GAP_SECOND = "dialogAdGapTime";


    /**
     * Time of the last tap on the version row, and the count of taps in the current run; they
     * drive the seven-tap shortcut.
     */
    private long lastVersionClickedTime = 0;
    private long lastVersionClickedCount = 0;
    private RecyclerView.Adapter<BaseViewHolder> adapter;

    /**
     * Rows the adapter draws; this starts empty and is replaced whole by each non-null value from
     * QfqUserManager's observed list.
     */
    private List<UserCenterSettingModel> list = new ArrayList<>();
    /**
     * Both intervals are in milliseconds once set. A dialog interval of -1 means the interstitial
     * is switched off for this fragment.
     */
    private int feedAdGapTime = 0;
    private int dialogAdGapTime = 0;
    /**
     * Gate each ad load; they are cleared when an ad is loaded or shown, and set back by
     * timerHandler after the matching interval.
     */
    private boolean feedAdShow = true;
    private boolean dialogAdShow = true;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that builds
     * the fragment.
     */
    private Handler timerHandler = new Handler();
    private View contentView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated first because findViewById and every later step look up views inside
        // contentView.
        contentView = inflater.inflate(getContentLayoutId(), container, false);
        // Interval setup must run before loadQfqAdvert, which starts the timers with these values.
        onCreateView(savedInstanceState);
        initRecycleView();
        toogleCheckedChannelView();
        loadQfqAdvert();
        loadOtherTabs();
        return contentView;
    }

    /**
     * Intervals come from saved state as they are. Otherwise they come from arguments in seconds,
     * clamped to at least 60 and turned into milliseconds: 30 gives 60000 and 120 gives 120000. A
     * missing feed key reads as 0 and so also gives 60000.
     */
    protected void onCreateView(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            feedAdGapTime = savedInstanceState.getInt(FEED_AD_GAP_SECOND);
            dialogAdGapTime = savedInstanceState.getInt(DIALOG_AD_GAP_SECOND);
            // A saved dialog interval of -1 keeps the interstitial off after a restore; feedAdShow
            // is not saved and starts true again.
            dialogAdShow = dialogAdGapTime >= 0;
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                feedAdGapTime = Math.max(arguments.getInt(FEED_AD_GAP_SECOND), 60) * 1000;
                // The -1 default marks a missing dialog key. It switches the interstitial off and
                // leaves the interval at -1, so refreshDialogAdLogic never re-arms it.
                dialogAdGapTime = arguments.getInt(DIALOG_AD_GAP_SECOND, -1);
                if (dialogAdGapTime != -1) {
                    dialogAdGapTime = Math.max(dialogAdGapTime, 60) * 1000;
                } else {
                    dialogAdShow = false;
                }
            } else {
                // Without arguments, both ads use the minimum 60-second interval.
                feedAdGapTime = 60 * 1000;
                dialogAdGapTime = 60 * 1000;
            }
        }
    }

    public abstract void toogleCheckedChannelView();

    public abstract int getContentLayoutId();

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Values are already in milliseconds here; onCreateView restores them without clamping or
        // multiplying again.
        outState.putInt(FEED_AD_GAP_SECOND, feedAdGapTime);
        outState.putInt(DIALOG_AD_GAP_SECOND, dialogAdGapTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * 在contentView中查找View
     */
    protected View findViewById(int viewId) {
        // Returns null before onCreateView has inflated the layout, and also when the id is absent
        // from the subclass layout.
        if (contentView != null)
            return contentView.findViewById(viewId);
        else
            return null;
    }


    private void initRecycleView() {
        QfqUserManager userManager = QfqUserManager.getInstance();
        // The subclass rows are pushed into the shared manager; the adapter shows whatever that
        // manager's list later emits.
        userManager.setSettingsItemList(getItemList());
        // The subclass layout must contain a RecyclerView with this id, or the next call fails on
        // null.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter<BaseViewHolder>() {

            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_usercenter_setting_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
                // Reads the field at bind time, so rows always match the last list applied before
                // notifyDataSetChanged.
                UserCenterSettingModel item = list.get(position);
                TextView infoTv = holder.getView(R.id.infoTv);
                infoTv.setText(item.name);
                Drawable drawable = getResources().getDrawable((item.resId));
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                infoTv.setCompoundDrawables(drawable, null, null, null);
                // Arrow and text exclude each other: a non-empty more value hides the arrow and
                // shows the text, while an empty one shows the arrow and blanks the text.
                holder.getView(R.id.moreIv).setVisibility(!TextUtils.isEmpty(item.more) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.moreTv, TextUtils.isEmpty(item.more) ? "" : item.more);
                holder.itemView.setOnClickListener(v -> {
                    // An outside listener gets the first say. Returning true consumes the click,
                    // so the built-in handling below is skipped, but the tap is still tracked.
                    QfqUserManager.OnSettingsItemClickListener listener = userManager.getSettingsItemClickListener();
                    if (listener != null) {
                        boolean detectElse = listener.onClick(position, item);
                        if (detectElse) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                    // item.code must not be null, because a switch on a null String throws
                    // NullPointerException. Codes with no case go to onItemListClicked.
                    switch (item.code) {
                        case "beanDetail":
                        case "withdraw":
                            QfqWebUtil.toWithdrawDetail(getActivity());
                            break;
                        case "agreement":
                            QfqWebUtil.toProtocol(getActivity());
                            break;
                        case "privacy":
                            QfqWebUtil.toPrivacy(getActivity());
                            break;
                        case "feedback":
                            QfqWebUtil.toFeedbackList(getActivity());
                            break;
                        case "version":
                            // A tap more than 800 ms after the previous one starts a new run and
                            // checks for an update; quicker taps only count. Trace: tap 1 checks
                            // and sets the count to 1. Taps 2 to 7, each within 800 ms of the
                            // last, raise it to 7, which opens the data page and resets it to 0.
                            if (System.currentTimeMillis() - lastVersionClickedTime > 800) {
                                lastVersionClickedCount = 1;
                                QfqComponentManager.getQfqAllGroupApiManager().checkAppUpdate(getActivity(), true);
                            } else {
                                lastVersionClickedCount++;
                                if (lastVersionClickedCount == 7) {
                                    lastVersionClickedCount = 0;
                                    QfqWebUtil.toQfqData(getActivity());
                                }
                            }
                            // Timed from the previous tap, not the first, so a run lasts as long
                            // as no gap exceeds 800 ms.
                            lastVersionClickedTime = System.currentTimeMillis();
                            break;
                        case "person":
                            QfqWebUtil.toMember(getActivity());
                            break;
                        default:
                            onItemListClicked(item.code);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });
        // Observed with the view lifecycle, so updates stop after onDestroyView and each new view
        // registers its own observer. A null value is ignored and keeps the current rows.
        userManager.getSettingsItemList().observe(getViewLifecycleOwner(), items -> {
            if (items == null) return;
            this.list = items;
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Hook for row codes the switch above does not handle; it does nothing unless a subclass
     * overrides it.
     */
    protected void onItemListClicked(String code){
    }


    /**
     * Rows used to seed QfqUserManager each time the view is created.
     */
    public abstract ArrayList<UserCenterSettingModel> getItemList();



    /**
     * Runs on view creation and on every show. Each guard quietly skips the load, and the catch
     * swallows any exception, such as the ad container not being a FrameLayout.
     */
    private void loadQfqAdvert() {
        try {
            if (!isAdded() || contentView == null)
                return;
            if(findViewById(R.id.advertIv) == null)
                return;
            if (!AdSwitch.getInstance().isEnabled()) return;
            // The feed ad loads only once the previous interval has run out; refreshFeedAdLogic
            // then blocks reloads for feedAdGapTime.
            if (feedAdShow) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.advertIv);
                frameLayout.setVisibility(View.VISIBLE);
                int width = QfqDensityUtil.getScreenWidth(getActivity()) - QfqDensityUtil.dip2px(getActivity(), 76);
                //信息流广告
                QfqAdLoaderUtil.loadFeed(getActivity(), frameLayout,
                        width, 0, "usercenter_feed", null);
                refreshFeedAdLogic();
            }
            // The interstitial needs both the fragment shown and the flag set; isVisible is
            // inherited from QfqBaseFragment.
            if (isVisible && dialogAdShow) {
                //插屏广告
                QfqAdLoaderUtil.loadInteractionAd(getActivity(), 2, "usercenter_interaction", false, new InteractionAd.Listener() {
                    @Override
                    public void onAdShow() {
                        // Cleared on show, so another visibility change cannot load a second
                        // interstitial while this one is up.
                        dialogAdShow = false;
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onDismiss() {
                        // Dismissal and load failure both start the same delay before the next
                        // interstitial may load.
                        refreshDialogAdLogic();
                    }

                    @Override
                    public void onError(int code, String message) {
                        refreshDialogAdLogic();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the data service for the user-center task cards and fills taskPnl with at most two of
     * them. Nothing is requested while the ad switch is off.
     */
    private void loadOtherTabs() {
        if (!AdSwitch.getInstance().isEnabled()) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("flags","usercenter");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().post(ApiAddress.getQfqDataApi(), "v1/OtherTabs", jsonObject, new ApiRequest.Listener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject tabs = null;

                    if(jsonObject != null){
                        // optJSONObject returns null for a missing model, so the chained call
                        // throws and the catch below drops the response.
                        tabs = jsonObject.optJSONObject("model").optJSONObject("tabs");
                    }
                    if (tabs != null && tabs.has("usercenter")) {
                        ArrayList<TabItemModel> taskList = QfqStringUtil.fromJson(tabs.opt("usercenter").toString(), new TypeToken<ArrayList<TabItemModel>>() {}.getType());
                        if (taskList != null && !taskList.isEmpty()) {
                            LinearLayout taskPnl = (LinearLayout) findViewById(R.id.taskPnl);
                            // Cleared first, so a repeated response replaces the cards instead of
                            // adding to them.
                            taskPnl.removeAllViews();
                            for (TabItemModel model : taskList) {
                                // return, not break, ends the whole callback once two cards are
                                // shown; later entries are never looked at.
                                if(taskPnl.getChildCount()>= 2) return;
                                int action = model.action;
                                //已安装则跳过
                                if(action == 4 && model.actionSetting != null && BrowserLauncher.isAppInstalled(getActivity(),model.actionSetting.packageName, "{}")){
                                    continue;
                                }
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_usercenter_task_item,null);
                                ((TextView)view.findViewById(R.id.titleTv)).setText(model.title);
                                ((TextView)view.findViewById(R.id.descTv)).setText(model.desc);
                                ((TextView)view.findViewById(R.id.moreTv)).setText(action == 4 ? "下载领取" : "立即查看");
                                ImageLoaderUtil.loadImage(getActivity(),model.icon,(ImageView)view.findViewById(R.id.imageIv));
                                // A card without actionSetting only records the tap. Action 4
                                // opens the download link, 6 the welfare page and 7 the launcher;
                                // any other action does nothing here but is still reported.
                                view.setOnClickListener(v -> {
                                    if(model.actionSetting == null){
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        return;
                                    }
                                    switch (action) {
                                        case 4: {
                                            BrowserLauncher.open(getActivity(), model.actionSetting.url, model.actionSetting.name, "", "{}");
                                            break;
                                        }
                                        case 6: {
                                            QfqWebUtil.toWelfare(getActivity(),model.actionSetting.url,model.title);
                                            break;
                                        }
                                        case 7: {
                                            BrowserLauncher.launch(1, model.actionSetting.url, null, getActivity());
                                            break;
                                        }
                                    }
                                    //点击上报统计数据
                                    recommend2Summary0602("usercenter_"+model.id,"");
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                });
                                taskPnl.addView(view);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so taskPnl keeps whatever it held before.
            @Override
            public void onErrorResponse(String msg) {

            }
        });
    }

    /**
     * Each time the fragment becomes visible, the ads are tried again; the flags decide whether
     * anything actually loads.
     */
    @Override
    protected void onFragmentVisible(boolean isVisibleToUser) {
        super.onFragmentVisible(isVisibleToUser);
        if (isVisibleToUser) {
            loadQfqAdvert();
        }
    }

    /**
     * Reports a card tap as a statistic id with an event name. An empty id sends nothing, and the
     * server reply is ignored.
     */
    private void recommend2Summary0602(String statisticId,String eventName){
        if(TextUtils.isEmpty(statisticId)) return;
        //上报统计数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("statisticid",statisticId);
            jsonObject.put("eventName",eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().post(ApiAddress.getQfqDataApi(), "home/Recommend2Summary0602", jsonObject, new ApiRequest.Listener() {
            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onErrorResponse(String msg) {

            }
        });
    }

    /**
     * The delayed callback only sets the flag back; no ad loads until the next loadQfqAdvert call.
     * With 60000 ms, a feed ad loaded on one show is reloaded only on a show at least a minute
     * later.
     */
    private void refreshFeedAdLogic() {
        feedAdShow = false;
        timerHandler.postDelayed(()-> feedAdShow = true, feedAdGapTime);
    }

    private void refreshDialogAdLogic() {
        // A negative interval means the interstitial is off; returning early leaves dialogAdShow
        // as it was.
        if(dialogAdGapTime < 0) return;
        dialogAdShow = false;
        timerHandler.postDelayed(()-> dialogAdShow = true, dialogAdGapTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This removes pending re-arm callbacks so they cannot run after the view is gone, and
        // re-arms the ads at once for the next view.
        if(timerHandler != null)
            timerHandler.removeCallbacksAndMessages(null);
        feedAdShow = true;
        // The interstitial is re-armed only when its interval is not the -1 that marks it off.
        dialogAdShow = dialogAdGapTime >= 0;
    }
}
