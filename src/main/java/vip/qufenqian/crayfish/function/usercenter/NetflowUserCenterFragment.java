/*
 * User-center fragment that adds a floating-ball settings row when the ad switch is on and opens
 * the floating-ball settings activity when that row is tapped. The row goes into the shared user
 * manager rather than a list owned by this fragment.
 */
package vip.qufenqian.crayfish.function.usercenter;

import android.content.Intent;
import android.os.Bundle;

import com.evtaza.sdk.tool.inner.AdSwitch;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import vip.qfq.component.user.QfqUserManager;
import vip.qfq.component.user.UserCenterFragment;
import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqActivityUtil;
import vip.qufenqian.netflowlibrary.R;

@SensorsDataFragmentTitle(title = "NetflowUserCenterFragment")
public class NetflowUserCenterFragment extends UserCenterFragment {
    
    public static final String TAG = "NetflowUserCenterFragment";
    
    public static NetflowUserCenterFragment newInstance() {
        Bundle args = new Bundle();
        NetflowUserCenterFragment fragment = new NetflowUserCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked on each onCreate; when the switch is off the row is not added.
        if (AdSwitch.getInstance().isEnabled()) {
            // The row is inserted after the item of type "person" in the shared QfqUserManager
            // list.
            QfqUserManager.getInstance().appendAfterItem("person", new UserCenterSettingModel("悬浮球设置", "netflow", R.drawable.netflow_user_coin_netflow, ""));
        }
    }
    
    @Override
    protected void onItemListClicked(String type) {
        // The base class handles the tap first; only the "netflow" type is handled here.
        super.onItemListClicked(type);
        if ("netflow".equals(type)) {
            Intent intent = new Intent();
            // Starting by class name needs an attached fragment, since getActivity() provides both
            // the package name and the launching context.
            intent.setClassName(getActivity().getPackageName(), "vip.qufenqian.crayfish.function.usercenter.NetflowSettingActivity");
            QfqActivityUtil.startActivity(getActivity(), intent);
        }
    }
}
