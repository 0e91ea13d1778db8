/*
 * Supplies the walk screen to the navigation module base: each createFragment call builds a new
 * MainWalkNativeFragment.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.walk.MainWalkNativeFragment;

public class MainWalkModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {
        return new MainWalkNativeFragment();
    }
}
