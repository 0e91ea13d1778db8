/*
 * Contract that each bottom tab meets. A tab is initialised with its config and builds or attaches
 * its fragment, which may be preloaded. It is told when its selection or scroll state changes, and
 * it reports whether it is showing, whether it is valid, and its statistics.
 */
package vip.qfq.component.navigation;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * One bottom tab of the main screen. Top-level here: {@link QfqModuleManager} finds the app's
 * factory by this type's name plus "Factory".
 */
public interface IQfqModule {
    void init(Context context, QfqModuleConfig config);

    QfqModuleConfig getConfig();

    void onModuleSelected(Context context, boolean isSelected, boolean isScrolling);

    boolean isShowing();

    void statistics(boolean isScroll);

    void attachFragment(Context context, boolean preload);

    Fragment getFragment();

    boolean isValid();
}
