/*
 * SdkCore calls one of these per activation; a failure carries the server's msg or an error text.
 */
package com.evtaza.sdk.tool;

/**
 * Hears whether the SDK's activation succeeded.
 */
public interface InitListener {
    void onQfqInitSucceed();

    void onQfqInitFailed(String errorMsg);
}
