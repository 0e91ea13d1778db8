/*
 * User-center fragment for netflow settings. It builds its own row list, opens the floating-ball
 * settings activity when the netflow row is tapped, and overrides the channel toggle with an empty
 * method. The base fragment handles every tap first.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.os.Bundle;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;

import vip.qfq.component.user.BaseUserCenterFragment;
import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qfq.component.util.QfqSystemUtil;
import vip.qufenqian.netflowlibrary.R;

@SensorsDataFragmentTitle(title = "NetflowSettingFragment")
public class NetflowSettingFragment extends BaseUserCenterFragment {
    
    public static final String TAG = NetflowUserCenterFragment.class.getSimpleName();
    
    /**
     * Attaches an empty argument bundle, so the fragment's arguments are never null.
     */
    public static NetflowSettingFragment newInstance() {
        Bundle args = new Bundle();
        NetflowSettingFragment fragment = new NetflowSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public int getContentLayoutId() {
        return R.layout.netflow_activity_setting;
    }
    
    @Override
    protected void onItemListClicked(String type) {
        super.onItemListClicked(type);
        if ("netflow".equals(type)) {
            Intent intent = new Intent();
            // The activity is started by class name inside the host package. This needs an
            // attached fragment, because getActivity() is called twice.
            intent.setClassName(getActivity().getPackageName(), "vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity");
            QfqActivityUtil.startActivity(getActivity(), intent);
        }
    }
    
    @Override
    public ArrayList<UserCenterSettingModel> getItemList() {
        ArrayList<UserCenterSettingModel> list = new ArrayList<>();
        // The floating-ball row is offered only while the ad switch is on; the other four rows are
        // always present.
        if (AdSwitch.getInstance().isEnabled()) {
            list.add(new UserCenterSettingModel("悬浮球设置", "netflow", R.drawable.netflow_user_coin_netflow, ""));
        }
        // The version row shows "V" followed by the version name read through the host activity.
        list.add(new UserCenterSettingModel("当前版本", "version", R.drawable.netflow_user_coin_version, "V" + QfqSystemUtil.getVersionName(getActivity())));
        list.add(new UserCenterSettingModel("隐私政策", "privacy", R.drawable.netflow_user_coin_privacy, ""));
        list.add(new UserCenterSettingModel("用户协议", "agreement", R.drawable.netflow_user_coin_agreement, ""));
        list.add(new UserCenterSettingModel("意见反馈", "feedback", R.drawable.netflow_user_coin_feedback, ""));
        return list;
    }
    
    /**
     * Empty override, so the base channel toggling does not run for this fragment.
     */
    @Override
    public void toogleCheckedChannelView() {
    }
}
