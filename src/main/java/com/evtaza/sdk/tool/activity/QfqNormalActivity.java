package com.evtaza.sdk.tool.activity;

/**
 * The SDK's general page host: a web page opened by the SDK itself. The splash never covers it.
 */
public class QfqNormalActivity extends QfqWebViewActivity {
}
