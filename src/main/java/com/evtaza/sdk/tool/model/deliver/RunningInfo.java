/*
 * Plain holder filled by its users; both fields may be null.
 */
package com.evtaza.sdk.tool.model.deliver;

/**
 * An app the page sent the user to, and the page function that hears whether it is there.
 */
public class RunningInfo {
    public String packageName;
    public String callback;
}
