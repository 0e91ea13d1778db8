/*
 * Configures a WebView for the SDK's pages and keeps links to its refresh layout and error panel
 * so it can show failures. Both links are optional, and every method checks them for null.
 */
package com.evtaza.sdk.tool.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The SDK's web view: JavaScript and storage on, pull-to-refresh only where the page allows it,
 * and a network-error panel in place of a failed page.
 */
public class QfqBaseWebView extends WebView {
    public NetErrorView netErrorView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @SuppressLint("SetJavaScriptEnabled")
    public QfqBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * The layout's enabled state is what allows or blocks pull-to-refresh. A null layout is stored
     * and then ignored.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout layout, boolean enabled) {
        swipeRefreshLayout = layout;
        if (layout != null) {
            layout.setEnabled(enabled);
        }
    }

    /**
     * Shows the panel and stops any refresh spinner so it does not keep spinning over the error.
     */
    public void showNetError(Activity activity, int errorCode) {
        if (netErrorView != null) {
            netErrorView.setVisibility(View.VISIBLE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
