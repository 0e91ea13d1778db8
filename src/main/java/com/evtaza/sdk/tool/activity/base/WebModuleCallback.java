/*
 * A plain interface with no defaults: an implementer must provide the activity and every callback,
 * including pullVideoWithDialog with its dialog type and extra string.
 */
package com.evtaza.sdk.tool.activity.base;

import android.app.Activity;

/**
 * What the page's bridges ask of the web page's host.
 */
public interface WebModuleCallback {
    Activity getWebViewModuleActivity();

    void rewardVideoCloseCallback();

    void onVideoAdClose();

    void onVideoAdError();

    void pullVideoWithDialog(int dialogType, String extString);

    void onQfqReady();

    void callbackAction(String method, int status);

    void updatePageState(String tag);
}
