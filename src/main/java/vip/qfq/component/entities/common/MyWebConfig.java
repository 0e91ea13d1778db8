/*
 * Holds the display options for a web page screen and turns them into JSON text through toString.
 * Each setter returns this, so a config can be built in one chained expression. Only the status
 * bar, toolbar and button fields are serialized; url, bottomTabName and selfActivity are only
 * stored here and read back through their getters.
 */
package vip.qfq.component.entities.common;

import org.json.JSONObject;

public class MyWebConfig {
    private String url;
    private String title; //标题

    private String bottomTabName; // 底部tab的名称


    /**
     * Defaults: the refresh and back buttons are shown, the close button is hidden and the back
     * key is not intercepted. These values reach buttonInfo unchanged unless a setter is called.
     */
    private boolean hasRefresh = true;
    private boolean hasBack = true;
    private boolean hasClose = false;
    private boolean hasInterceptBackBtn = false; //是否拦住back键，不让原生关闭

    private boolean supportPullToRefresh = true; //是否支持下拉刷新

    private String toolbarBgColor;

    private String statusBarColor; //状态栏颜色
    /**
     * Defaults to true, so toString leaves out the toolbar block unless this is set to false.
     */
    private boolean transparentStatusbar = true; //是否透传状态栏

    /**
     * Raw Class, null until setSelfActivity is called; it is never written into the JSON.
     */
    private Class selfActivity = null;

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

    public MyWebConfig setSelfActivity(Class selfActivity) {
        this.selfActivity = selfActivity;
        return this;
    }

    public Class getSelfActivity() {
        return this.selfActivity;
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
        // With all defaults this yields a statusbar object holding isPenetrable true and a
        // buttonInfo object holding true, true, false, false, true. There is no toolbar block. A
        // null statusBarColor is left out, because org.json drops a key whose value is null.
        JSONObject object = new JSONObject();
        try {
            JSONObject statusbar = new JSONObject();
            statusbar.put("isPenetrable", transparentStatusbar); //是否透传状态栏
            statusbar.put("statusbarColor", statusBarColor);

            // Title and toolbar color are emitted only for a non-transparent status bar, so
            // setTitle has no visible effect while transparentStatusbar is true.
            if(!transparentStatusbar) { //透传|所以标题的属性只有不透传了才有
                JSONObject toolbar = new JSONObject();
                toolbar.put("title", title);
                toolbar.put("toolbarBgColor", toolbarBgColor);

                object.put("toolbar", toolbar);
            }

            JSONObject buttonInfo = new JSONObject();
            buttonInfo.put("hasRefresh", hasRefresh); // 是否显示刷新按钮
            buttonInfo.put("hasBack", hasBack); // 是否显示退出按钮
            buttonInfo.put("hasClose", hasClose); // 是否显示关闭按钮
            buttonInfo.put("hasInterceptBackBtn", hasInterceptBackBtn); //是否拦住back键，不让原生关闭
            // The JSON key is hasPullToRefresh although the field is supportPullToRefresh; readers
            // of this JSON must use the key name.
            buttonInfo.put("hasPullToRefresh", supportPullToRefresh); //是否下拉刷新


            object.put("statusbar", statusbar);
            object.put("buttonInfo", buttonInfo);
        } catch (Exception e) {

        }
        return object.toString();
    }
}
