/*
 * Built-in user-centre tab. It supplies its fragment class to the shared fragment-module base.
 */
package vip.qfq.component.navigation;

import androidx.fragment.app.Fragment;

import vip.qfq.component.user.UserCenterFragment;

/**
 * The built-in "QFQ_MINE" tab: the user centre.
 */
public class QfqUserModule extends QfqFragmentModule {
    @Override
    protected Fragment createFragment() {
        // Every call builds a new UserCenterFragment, and this class keeps no reference to it.
        return new UserCenterFragment();
    }
}
