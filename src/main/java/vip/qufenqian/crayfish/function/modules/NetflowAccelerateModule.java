/*
 * Navigation module that creates the netflow acceleration fragment when the framework needs its
 * page.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.netflow.NetflowMainAccelerateFragment;

public class NetflowAccelerateModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {
        return NetflowMainAccelerateFragment.newInstance();
    }
}
