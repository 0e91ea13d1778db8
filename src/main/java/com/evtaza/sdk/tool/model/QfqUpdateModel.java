/*
 * Holds an update answer that is read only through getters. Unset fields read null or 0.
 */
package com.evtaza.sdk.tool.model;

/**
 * The update check's answer: the apk to download (empty when the app is current) and whether the
 * user may ignore it (1).
 */
public class QfqUpdateModel {
    private String apk;
    /**
     * An int flag rather than a boolean, so callers compare it with 1.
     */
    private int ignore;
    private String version;
    private String desc;

    public String getApk() {
        return apk;
    }

    public int getIgnore() {
        return ignore;
    }

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }
}
