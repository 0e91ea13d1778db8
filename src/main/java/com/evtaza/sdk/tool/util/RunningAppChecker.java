/*
 * Checks whether a package can be launched and reports the answer to the page function named in
 * the info.
 */
package com.evtaza.sdk.tool.util;

import android.app.Activity;

import com.evtaza.sdk.tool.inner.fragment.QfqWebViewFragment;
import com.evtaza.sdk.tool.model.deliver.RunningInfo;

/**
 * Tells the page (1 or 0) whether the app it sent the user to is installed.
 */
public final class RunningAppChecker {
    private RunningAppChecker() {
    }

    public static void check(RunningInfo info, QfqWebViewFragment fragment) {
        Activity activity = fragment.getWebViewModuleActivity();
        // Returns without answering, so the page hears nothing, when info, the package name or the
        // activity is missing.
        if (info == null || info.packageName == null || activity == null) {
            return;
        }
        // An app counts as installed only if it has a launch intent. Example: an installed app
        // with no launcher entry answers 0.
        boolean installed = activity.getPackageManager().getLaunchIntentForPackage(info.packageName) != null;
        fragment.callbackAction(info.callback, installed ? 1 : 0);
    }
}
