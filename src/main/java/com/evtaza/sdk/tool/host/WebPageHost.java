/*
 * Lets callers ask whichever screen hosts a web page for its activity and fragment.
 */
package com.evtaza.sdk.tool.host;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * The activity and fragment that host a web page.
 */
public interface WebPageHost {
    Activity getCurrentActivity();

    Fragment getCurrentFragment();
}
