/*
 * Chained settings for a web page screen: each setter returns this, and toString turns the
 * settings into a JSON string. The string holds a statusbar object, a buttonInfo object and, only
 * for an opaque status bar, a toolbar object. By default refresh, back and pull-to-refresh are on,
 * close and back interception are off, and the status bar is transparent. The url, bottom tab name
 * and self-activity flag are kept for the getters only and never appear in the JSON.
 */
package vip.qufenqian.crayfish.entities.common;

import org.json.JSONObject;

public class MyWebConfig {
    private String bottomTabName;
    private String statusBarColor;
    private String title;
    private String toolbarBgColor;
    private String url;
    private boolean hasRefresh = true;
    private boolean hasBack = true;
    private boolean hasClose = false;
    private boolean hasInterceptBackBtn = false;
    private boolean usedSelfActivity = false;
    private boolean supportPullToRefresh = true;
    private boolean transparentStatusbar = true;

    public String getUrl() {
        return url;
    }

    public MyWebConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MyWebConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean hasRefresh() {
        return hasRefresh;
    }

    public MyWebConfig setHasRefresh(boolean hasRefresh) {
        this.hasRefresh = hasRefresh;
        return this;
    }

    public boolean hasBack() {
        return hasBack;
    }

    public MyWebConfig setHasBack(boolean hasBack) {
        this.hasBack = hasBack;
        return this;
    }

    public boolean hasClose() {
        return hasClose;
    }

    public MyWebConfig setHasClose(boolean hasClose) {
        this.hasClose = hasClose;
        return this;
    }

    public boolean hasInterceptBackBtn() {
        return hasInterceptBackBtn;
    }

    public MyWebConfig setHasInterceptBackBtn(boolean hasInterceptBackBtn) {
        this.hasInterceptBackBtn = hasInterceptBackBtn;
        return this;
    }

    public boolean isSupportPullToRefresh() {
        return supportPullToRefresh;
    }

    public MyWebConfig setSupportPullToRefresh(boolean supportPullToRefresh) {
        this.supportPullToRefresh = supportPullToRefresh;
        return this;
    }

    public String getToolbarBgColor() {
        return toolbarBgColor;
    }

    public MyWebConfig setToolbarBgColor(String toolbarBgColor) {
        this.toolbarBgColor = toolbarBgColor;
        return this;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public MyWebConfig setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    public boolean isTransparentStatusbar() {
        return transparentStatusbar;
    }

    public MyWebConfig setTransparentStatusbar(boolean transparentStatusbar) {
        this.transparentStatusbar = transparentStatusbar;
        return this;
    }

    public boolean isUsedSelfActivity() {
        return usedSelfActivity;
    }

    /**
     * Takes no argument, so the flag can be turned on but never turned back off.
     */
    public MyWebConfig setUsedSelfActivity() {
        usedSelfActivity = true;
        return this;
    }

    public String getBottomTabName() {
        return bottomTabName;
    }

    public MyWebConfig setBottomTabName(String bottomTabName) {
        this.bottomTabName = bottomTabName;
        return this;
    }

    @Override
    public String toString() {
        JSONObject root = new JSONObject();
        try {
            JSONObject statusbar = new JSONObject();
            statusbar.put("isPenetrable", transparentStatusbar);
            // If statusBarColor is null, org.json's put removes the key instead of writing null,
            // so the statusbar object then holds only isPenetrable.
            statusbar.put("statusbarColor", statusBarColor);
            // The toolbar is only described when the status bar is not transparent
            if (!transparentStatusbar) {
                JSONObject toolbar = new JSONObject();
                toolbar.put("title", title);
                toolbar.put("toolbarBgColor", toolbarBgColor);
                root.put("toolbar", toolbar);
            }
            JSONObject buttonInfo = new JSONObject();
            buttonInfo.put("hasRefresh", hasRefresh);
            buttonInfo.put("hasBack", hasBack);
            buttonInfo.put("hasClose", hasClose);
            buttonInfo.put("hasInterceptBackBtn", hasInterceptBackBtn);
            // The pull-to-refresh setting is written under the key hasPullToRefresh.
            buttonInfo.put("hasPullToRefresh", supportPullToRefresh);
            root.put("statusbar", statusbar);
            root.put("buttonInfo", buttonInfo);
        } catch (Exception e) {}
        // With all defaults the result is
        // {"statusbar":{"isPenetrable":true},"buttonInfo":{"hasRefresh":true,"hasBack":true,"hasClose":false,"hasInterceptBackBtn":false,"hasPullToRefresh":true}}.
        return root.toString();
    }
}
