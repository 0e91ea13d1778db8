/*
 * Navigation module that creates the netflow user-center fragment when the framework needs its
 * page.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.usercenter.NetflowUserCenterFragment;

public class NetflowUserCenterModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {
        return NetflowUserCenterFragment.newInstance();
    }
}
