/*
 * Navigation module that creates the netflow settings fragment when the framework needs its page.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.usercenter.NetflowSettingFragment;

public class NetflowSettingModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {
        return NetflowSettingFragment.newInstance();
    }
}
