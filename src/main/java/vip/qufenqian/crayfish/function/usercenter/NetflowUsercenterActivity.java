/*
 * Shows a settings page as a vertical list. createSettingItems builds the fixed rows once, and an
 * inline RecyclerView adapter binds each row's label, icon and optional right-hand text. A click
 * is routed on the row's code to a web page, the floating-ball settings screen or the version
 * handler. The version row also counts rapid taps in two fields that last for the activity's
 * lifetime, and it starts an update check on every tap.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evtaza.sdk.tool.inner.BrowserLauncher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import api.ApiConfig;

import vip.qfq.component.manager.QfqComponentManager;
import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qfq.component.util.QfqWebUtil;
import vip.qufenqian.crayfish.entities.common.MyWebConfig;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.util.WebLauncher;
import vip.qufenqian.netflowlibrary.R;

/**
 * 个人中心
 */
public class NetflowUsercenterActivity extends BaseActivity {

    public static final String TAG = "NetflowUsercenterActivity";

    /**
     * Filled once by initRecyclerView before the adapter is attached. The adapter reads rows from
     * it by position, and its size is the item count.
     */
    private ArrayList<UserCenterSettingModel> settingItems;

    private RecyclerView.Adapter<BaseViewHolder> adapter;

    /**
     * Time of the previous version-row tap, and the length of the current run of taps spaced no
     * more than 800 ms apart.
     */
    private long lastClickTime = 0L;
    private long clickCount = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        setupToolbar(getPageTitle(), null, 0, true, R.id.root);

        initRecyclerView();
    }

    public int getLayoutId() {
        return R.layout.netflow_activity_setting;
    }

    @Override
    protected int getMainThemeColor() {
        return getResources().getColor(R.color.netflow_color_blue_2a89ff);
    }

    private void initRecyclerView() {
        settingItems = createSettingItems();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new RecyclerView.Adapter() {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItemHolder((BaseViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemHolder(parent, viewType);
            }

            public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.netflow_layout_usercenter_setting_item, parent, false));
            }

            public void bindItemHolder(BaseViewHolder viewHolder, int position) {
                final UserCenterSettingModel model = settingItems.get(position);
                TextView infoTv = viewHolder.getView(R.id.infoTv);
                infoTv.setText(model.name);
                Drawable drawable = getResources().getDrawable(model.resId);
                // setCompoundDrawables draws nothing unless the drawable has bounds. The icon is
                // therefore given bounds of its own minimum size before it is placed left of the
                // label.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                infoTv.setCompoundDrawables(drawable, null, null, null);
                // A row with extra text shows that text and hides the arrow. A row with empty or
                // null text shows the arrow and a blank text field. Of the rows built below, only
                // the version row has text.
                viewHolder.getView(R.id.moreIv).setVisibility(!TextUtils.isEmpty(model.more) ? View.GONE : View.VISIBLE);
                viewHolder.setText(R.id.moreTv, TextUtils.isEmpty(model.more) ? "" : model.more);
                // The listener captures this bind's final model, so a recycled holder always acts
                // on the row it currently shows.
                viewHolder.itemView.setOnClickListener((v) -> {
                    handleItemClick(model, v);
                });
            }

            private void handleItemClick(UserCenterSettingModel model, View view) {
                // A code with no matching case does nothing here but still reaches the click
                // tracking at the end.
                switch (model.code) {
                    case "beanDetail":
                    case "withdraw":
                        QfqWebUtil.toWithdrawDetail(NetflowUsercenterActivity.this);
                        break;
                    case "privacy":
                        QfqWebUtil.toPrivacy(NetflowUsercenterActivity.this);
                        break;
                    case "agreement":
                        QfqWebUtil.toProtocol(NetflowUsercenterActivity.this);
                        break;
                    case "feedback":
                        QfqWebUtil.toFeedbackList(NetflowUsercenterActivity.this);
                        break;
                    case "person":
                        QfqWebUtil.toMember(NetflowUsercenterActivity.this);
                        break;
                    case "version":
                        // 连续快速点击 7 次打开隐藏页面
                        if (System.currentTimeMillis() - lastClickTime > 800) {
                            // A gap over 800 ms starts a new run that counts this tap as the
                            // first. Example: taps at 0, 300, 600, 900, 1200, 1500 and 1800 ms
                            // give counts 1 through 7, so the seventh tap opens the page.
                            clickCount = 1;
                        } else {
                            clickCount++;
                            if (clickCount == 7) {
                                // The count is reset before the page opens, so the next quick tap
                                // increments to 1 instead of continuing to 8.
                                clickCount = 0;
                                try {
                                    JSONObject params = new JSONObject(BrowserLauncher.getCommonParams("{}"));
                                    String temp = "";
                                    // Each common parameter becomes a key=value pair prefixed with
                                    // '&', and then the first '&' is dropped. For example, {a:1,
                                    // b:2} becomes "&a=1&b=2" and then "a=1&b=2".
                                    for (Iterator ite = params.keys(); ite.hasNext(); ) {
                                        String key = (String) ite.next();
                                        temp += "&" + key + "=" + params.optString(key);
                                    }
                                    if (!TextUtils.isEmpty(temp)) {
                                        temp = temp.substring(1);
                                    }
                                    // The page opens in the app's own web activity, at the
                                    // data-API base plus a fixed path and the query string. Any
                                    // exception while building it is caught and ignored, so that
                                    // tap has no visible effect.
                                    WebLauncher.openWeb(NetflowUsercenterActivity.this,
                                            new MyWebConfig().setUrl(ApiConfig.getQfqDataApi() + "home/zhoumin?" + temp).setUsedSelfActivity());
                                } catch (Exception e) {
                                }
                            }
                        }
                        // This is recorded on every version tap, including the seventh, so the
                        // next gap is measured from this tap.
                        lastClickTime = System.currentTimeMillis();
                        // The update check runs on every tap of the version row, not only on the
                        // seventh.
                        QfqComponentManager.getQfqAllGroupApiManager().checkAppUpdate(NetflowUsercenterActivity.this, true);
                        break;
                    case "netflow":
                        // The floating-ball settings screen is started by a class-name string
                        // inside this app's package, not by a class reference.
                        startActivity(new Intent().setClassName(getPackageName(), "vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity"));
                        break;
                }
                // Reports the click to the analytics helper after whichever action ran.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

            @Override
            public int getItemCount() {
                return settingItems.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 构建设置项列表
     */
    public ArrayList<UserCenterSettingModel> createSettingItems() {
        ArrayList<UserCenterSettingModel> models = new ArrayList<>();
        // Row order here is display order. Each row's code string selects its click action, and
        // the last argument is its right-hand text.
        models.add(new UserCenterSettingModel("悬浮球设置", "netflow", R.drawable.netflow_user_coin_netflow, ""));
        models.add(new UserCenterSettingModel("当前版本", "version", R.drawable.netflow_user_coin_version, "V" + QfqSystemUtil.getVersionName(getApplicationContext())));
        models.add(new UserCenterSettingModel("隐私政策", "privacy", R.drawable.netflow_user_coin_privacy, ""));
        models.add(new UserCenterSettingModel("用户协议", "agreement", R.drawable.netflow_user_coin_agreement, ""));
        models.add(new UserCenterSettingModel("意见反馈", "feedback", R.drawable.netflow_user_coin_feedback, ""));
        return models;
    }

    public String getPageTitle() {
        return "关于我们";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }
}
