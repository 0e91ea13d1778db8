/*
 * Holds a page's display settings. getStatusBarConfig merges the page-level dark flag into the
 * status bar settings before handing them out.
 */
package com.evtaza.sdk.tool.model;

/**
 * A web page's config: its status bar ({@code statusbar}, with the page's {@code isDark}) and
 * its buttons ({@code buttonInfo}: refresh icon, pull-to-refresh).
 */
public class QfqPageConfig {
    private StatusBarConfig statusbar;
    private RefreshConfig buttonInfo;
    private boolean isDark;

    /**
     * Returns null when the page has no buttonInfo.
     */
    public RefreshConfig getRefreshConfig() {
        return buttonInfo;
    }

    public StatusBarConfig getStatusBarConfig() {
        // With no statusbar entry, a new default is made on every call. Otherwise the stored
        // object itself is changed.
        StatusBarConfig config = statusbar == null ? new StatusBarConfig() : statusbar;
        // Dark wins. Example: statusbar isDark false with page isDark true gives true, and once
        // written into a stored object it stays true.
        config.isDark = config.isDark || isDark;
        return config;
    }

    public static class StatusBarConfig {
        private boolean isPenetrable;
        private boolean isDark;

        public boolean isDark() {
            return isDark;
        }
    }

    public static class RefreshConfig {
        private boolean hasRefresh;
        private boolean hasPullToRefresh;

        public boolean isHasRefresh() {
            return hasRefresh;
        }

        public boolean hasPullToRefresh() {
            return hasPullToRefresh;
        }
    }
}
