/*
 * Pushes app events into the loaded page by loading a javascript URL that calls a function on the
 * page's QFQ2019 object.
 */
package com.evtaza.sdk.tool.js;

import android.webkit.WebView;

import com.evtaza.sdk.tool.inner.fragment.QfqWebViewFragment;

/**
 * The page's "QFQ2019" object: events from the app reach the page as {@code QFQ2019.<name>(data)}.
 */
public class JsEvent {
    private final QfqWebViewFragment fragment;

    public JsEvent(QfqWebViewFragment fragment) {
        this.fragment = fragment;
    }

    /** Calls the page's {@code QFQ2019.<name>} with the JSON text. */
    public void emit(WebView webView, String name, String json) {
        // Example: name onDownloadChange with json {"p":5} gives
        // javascript:QFQ2019.onDownloadChange({"p":5}). A null json calls the function with no
        // argument. Name and json are inserted as they are.
        String script = "javascript:QFQ2019." + name + "(" + (json == null ? "" : json) + ")";
        // Posted so that loadUrl runs on the web view's thread, whatever thread emit is called
        // from.
        webView.post(() -> webView.loadUrl(script));
    }
}
