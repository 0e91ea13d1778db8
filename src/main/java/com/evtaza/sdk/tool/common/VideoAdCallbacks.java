/*
 * Each method loads a javascript: URL into the given WebView, which runs the named QFQ page
 * function to report how a video ad ended; a null WebView is skipped without error.
 */
package com.evtaza.sdk.tool.common;

import android.webkit.WebView;

/**
 * Tells the page how its video ad ended.
 */
public final class VideoAdCallbacks {
    private VideoAdCallbacks() {
    }

    public static void onRewardClose(WebView webView) {
        call(webView, "javascript:QFQ.onRewardVideoClose()");
    }

    public static void onAdClose(WebView webView) {
        call(webView, "javascript:QFQ.onVideoAdClose()");
    }

    public static void onAdError(WebView webView) {
        call(webView, "javascript:QFQ.onVideoAdError()");
    }

    private static void call(WebView webView, String script) {
        if (webView != null) {
            webView.loadUrl(script);
        }
    }
}
