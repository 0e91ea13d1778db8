/*
 * Adds, shows and hides support fragments by tag in the current activity, capping each one's
 * lifecycle state: preloaded or hidden fragments stay at STARTED, and visible ones may reach
 * RESUMED. Each call gets the FragmentManager from the context and does nothing unless the context
 * is a FragmentActivity. Every transaction commits at once and allows state loss, so the change is
 * done when the method returns and does not throw after onSaveInstanceState.
 */
package vip.qfq.component.util;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

public class QfqFragmentUtil {

    public static void preloading(Context context, int fragmentContainer, Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }

        FragmentManager manager = getFragmentManager(context);
        if (manager == null) {
            return;
        }

        if (fragment.isAdded()) {
            return;
        }

        // Adds the fragment hidden and capped at STARTED, so its view is built ahead of time but
        // onResume does not run until show lifts the cap.
        manager.beginTransaction()
                .add(fragmentContainer, fragment, tag)
                .setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                .hide(fragment)
                .commitNowAllowingStateLoss();
    }

    public static void add(Context context, int fragmentContainer, Fragment fragment, String tag) {
        // Zero is rejected because it is not a valid container view id.
        if (fragment == null || fragmentContainer == 0) {
            return;
        }

        FragmentManager manager = getFragmentManager(context);
        if (manager == null) {
            return;
        }

        if (fragment.isAdded()) {
            return;
        }

        // Adds the fragment visible and lets it reach RESUMED straight away.
        manager.beginTransaction()
                .add(fragmentContainer, fragment, tag)
                .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                .commitNowAllowingStateLoss();
    }

    public static void show(Context context, String tag) {
        FragmentManager manager = getFragmentManager(context);
        if (manager == null) {
            return;
        }

        Fragment fragment = findFragment(manager, tag);
        if (fragment == null) {
            return;
        }

        // A fragment that is hidden, or whose view is not attached, is not visible and gets shown;
        // one already on screen is left alone.
        if (fragment.isVisible()) {
            return;
        }

        manager.beginTransaction()
                .show(fragment)
                .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                .commitNowAllowingStateLoss();
    }

    public static void hide(Context context, String tag) {
        FragmentManager manager = getFragmentManager(context);
        if (manager == null) {
            return;
        }

        Fragment fragment = findFragment(manager, tag);
        if (fragment == null) {
            return;
        }

        if (!fragment.isAdded() || fragment.isHidden()) {
            return;
        }

        // Hiding lowers the cap back to STARTED, so the fragment gets onPause while keeping its
        // view.
        manager.beginTransaction()
                .hide(fragment)
                .setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                .commitNowAllowingStateLoss();
    }

    private static Fragment findFragment(FragmentManager manager, String tag) {
        if (manager == null) {
            return null;
        }

        return manager.findFragmentByTag(tag);
    }

    /**
     * Only a FragmentActivity has a support FragmentManager; any other context gives null, which
     * every caller treats as nothing to do.
     */
    private static FragmentManager getFragmentManager(Context context) {
        if (context instanceof FragmentActivity) {
            return ((FragmentActivity) context).getSupportFragmentManager();
        }

        return null;
    }
}
