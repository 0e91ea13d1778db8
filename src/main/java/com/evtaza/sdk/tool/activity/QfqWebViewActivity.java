/*
 * Creates a plain container and adds the web fragment once, with the intent's extras as its
 * arguments. It calls initWebView the first time onStart finds the fragment's web view, and
 * subclasses hook their bridges into initWebView.
 */
package com.evtaza.sdk.tool.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evtaza.sdk.tool.inner.fragment.QfqWebViewFragment;

/**
 * The SDK's web page activity: it hosts a {@link QfqWebViewFragment} with the intent's URL
 * ({@code ext_webView_from_url}) and page config ({@code ext_webView_pageconfig}).
 */
public class QfqWebViewActivity extends AppCompatActivity {
    private static final String TAG_FRAGMENT = "qfq_web";
    private QfqWebViewFragment fragment;
    private boolean webViewReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(vip.qfq.sdk.R.id.fragment_container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment by its tag, so a second one
        // is not added.
        fragment = (QfqWebViewFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            fragment = new QfqWebViewFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            // commitNow attaches the fragment synchronously, before onStart checks for its web
            // view.
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, TAG_FRAGMENT).commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the web view is not there yet, the check repeats on each later onStart until it is.
        // The flag limits initWebView to one call per activity instance.
        if (!webViewReady && getWebView() != null) {
            webViewReady = true;
            initWebView();
        }
    }

    /** Called once the page's web view exists; subclasses add their bridges here. */
    protected void initWebView() {
    }

    public WebView getWebView() {
        return fragment == null ? null : fragment.getWebView();
    }
}
