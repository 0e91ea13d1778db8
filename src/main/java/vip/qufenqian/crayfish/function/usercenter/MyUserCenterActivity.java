/*
 * Settings screen built on the netflow user-center activity, with its own title and item list.
 * Which items appear depends on the ad switch at the moment the list is built.
 */
package vip.qufenqian.crayfish.function.usercenter;

import com.evtaza.sdk.tool.inner.AdSwitch;

import java.util.ArrayList;

import vip.qfq.common.my.R;
import vip.qfq.component.user.UserCenterSettingModel;
import vip.qfq.component.util.QfqSystemUtil;

public class MyUserCenterActivity extends NetflowUsercenterActivity {
    
    @Override
    public ArrayList<UserCenterSettingModel> createSettingItems() {
        ArrayList<UserCenterSettingModel> list = new ArrayList<>();
        // The profile and withdrawal rows appear only when the ad switch is on; when it is off the
        // list starts at feedback.
        if (AdSwitch.getInstance().isEnabled()) {
            list.add(new UserCenterSettingModel("个人资料", "person", R.drawable.user_coin_person, ""));
            list.add(new UserCenterSettingModel("提现明细", "withdraw", R.drawable.user_coin_withdraw, ""));
        }
        // This is a separate check of the same switch, so the floating-ball row follows the two
        // rows above only when the switch is on.
        if (AdSwitch.getInstance().isEnabled()) {
            list.add(new UserCenterSettingModel("悬浮球设置", "netflow", vip.qufenqian.redpacket.R.drawable.netflow_user_coin_netflow, ""));
        }
        list.add(new UserCenterSettingModel("意见反馈", "feedback", vip.qufenqian.redpacket.R.drawable.netflow_user_coin_feedback, ""));
        list.add(new UserCenterSettingModel("隐私政策", "privacy", vip.qufenqian.redpacket.R.drawable.netflow_user_coin_privacy, ""));
        list.add(new UserCenterSettingModel("用户协议", "agreement", vip.qufenqian.redpacket.R.drawable.netflow_user_coin_agreement, ""));
        // The trailing text is "V" followed by the version name read from the application context.
        list.add(new UserCenterSettingModel("当前版本", "version", vip.qufenqian.redpacket.R.drawable.netflow_user_coin_version, "V" + QfqSystemUtil.getVersionName(getApplicationContext())));
        return list;
    }
    
    @Override
    public String getPageTitle() {
        return "设置";
    }
}
