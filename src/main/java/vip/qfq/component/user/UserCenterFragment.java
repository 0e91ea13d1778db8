/*
 * Shows the user's coin balance, cash estimate and today's coins, and sends taps on the money
 * panel or the withdraw button to the withdrawal page. View setup registers the click handlers and
 * a listener on QfqUserManager whose user-ext updates fill the text views. refreshMoney asks for
 * new data when the view is built, on every resume after the first, and whenever the fragment
 * becomes visible. toogleCheckedChannelView uses AdSwitch to choose between the money and task
 * panels and the app icon and name.
 */
package vip.qfq.component.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;

import vip.qfq.component.R;
import vip.qfq.component.util.QfqWebUtil;

@SensorsDataFragmentTitle(title = "UserCenterFragment")
public class UserCenterFragment extends BaseUserCenterFragment {

    public static final String TAG = "UserCenterFragment";
    /**
     * Starts true so the first onResume skips refreshing; onResume then clears it, so only later
     * resumes refresh the money.
     */
    private boolean firstLoad = true;

    public static UserCenterFragment newInstance() {
        Bundle args = new Bundle();

        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static UserCenterFragment newInstance(Bundle bundle) {

        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_main_usercenter;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        findViewById(R.id.moneyInfoPnl).setOnClickListener(v -> {
            QfqWebUtil.toWithdraw(getActivity());
            // Analytics tracking is called by hand after navigating, so each click on the panel is
            // still reported.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        findViewById(R.id.withdrawBtn).setOnClickListener(v -> {
            QfqWebUtil.toWithdraw(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Requests the money data once and registers the listener that renders every later update.
        refreshMoneyPnl();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!this.firstLoad) {
            QfqUserManager.getInstance().refreshMoney();
        }

        this.firstLoad = false;
    }

    @Override
    protected void onFragmentVisible(boolean isVisible) {
        super.onFragmentVisible(isVisible);

        // Refreshes each time the fragment becomes visible; hiding it triggers nothing.
        if (isVisible) {
            QfqUserManager.getInstance().refreshMoney();
        }
    }

    @Override
    public void toogleCheckedChannelView() {
        // isChecked is true when the ad switch is off. Then the money panel, welfare title and
        // task panel are hidden and the app icon and name are shown; when the switch is on, the
        // reverse happens.
        final boolean isChecked = !AdSwitch.getInstance().isEnabled();
        findViewById(R.id.moneyInfoPnl).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        findViewById(R.id.welfareTitleTv).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        findViewById(R.id.taskPnl).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        findViewById(R.id.iconIv).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        findViewById(R.id.appNameTv).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void refreshMoneyPnl() {
        QfqUserManager.getInstance().refreshMoney();
        QfqUserManager.getInstance().observeQfqUserExt(this, new QfqUserMsgObserver.UserExtMsgListener() {
            @Override
            public void onChanged(QfqUserExtResponse response) {
                try {
                    // A null response, or one without ext, leaves the previous values on screen.
                    if (response == null || response.ext == null) {
                        return;
                    }

                    ((TextView) findViewById(R.id.totalBeanTv)).setText(response.ext.getCoin() + "");
                    ((TextView) findViewById(R.id.moneyTv)).setText("约" + response.ext.getCash() + "元");
                    ((TextView) findViewById(R.id.dailyBeanTv)).setText(response.ext.getToday() + "");

                    // Puts today's coins between a four-character prefix and a two-character
                    // suffix.
                    String show = "今日获得" + response.ext.getToday() + "金币";
                    SpannableStringBuilder builder = new SpannableStringBuilder(show);
                    ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#FFF12C"));
                    // The span runs from index 4 to length minus 2, which covers exactly the
                    // number: with today = 35 the text has 4 + 2 + 2 = 8 characters and the span
                    // is 4 to 6. INCLUSIVE_EXCLUSIVE lets text inserted at the span's start take
                    // the color.
                    builder.setSpan(yellowSpan, 4, show.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ((TextView) findViewById(R.id.dailyBeanTv)).setText(builder);

                } catch (Exception e) {
                    // Any failure while rendering, such as a missing view or a bad color string,
                    // is logged and the rest of that update is dropped.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public ArrayList<UserCenterSettingModel> getItemList() {

        return null;
    }
}
