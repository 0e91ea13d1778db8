/*
 * Navigation module whose only job is to create the native red-packet fragment when the framework
 * asks for its page.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.qfq.MainRedpacketNativeFragment;

public class MainRedpacketModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {
        return MainRedpacketNativeFragment.newInstance();
    }
}
