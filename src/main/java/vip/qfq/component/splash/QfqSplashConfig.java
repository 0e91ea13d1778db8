/*
 * Holds the texts, timeouts and switches that QfqSplashActivity reads through QfqSplashManager:
 * the progress-tip patterns, the error text, the load timeout and whether permissions are
 * mandatory.
 */
package vip.qfq.component.splash;

public class QfqSplashConfig {
    /**
     * Format pattern that receives one int, the progress from 1 to 99; if it is empty, the
     * activity uses its own text.
     */
    private String loadSplashTips;
    /**
     * Format pattern that receives two ints, the retry count and then the progress; a pattern that
     * fails to format falls back to the default.
     */
    private String reloadSplashTips;
    /**
     * Plain text shown with tap-to-retry after the third timeout; if it is empty, the activity
     * uses its default text.
     */
    private String loadSplashErrorTips;
    
    // 必须同意隐私协议
    private boolean mustAgreeProtocol = true;
    private boolean supportTimeoutStarted = true;
    /**
     * Defaults to 0, which the activity treats as 8000 ms, as it does any value of zero or less.
     */
    private long loadSplashTimeout;
    // 加载最大超时时间
    private long maxTimeout = 30 * 1000;
    // 是否必须授予权限
    private boolean needPermission;

    //拦截
    private QfqSplashIntercept intercept;

    /**
     * Defaults: mustAgreeProtocol and supportTimeoutStarted are true, maxTimeout is 30 × 1000 =
     * 30000 ms, needPermission is false, loadSplashTimeout is 0, and all tips are null.
     */
    public QfqSplashConfig() {

    }

    /**
     * Sets only the three tip texts; every other field keeps its default.
     */
    public QfqSplashConfig(String loadSplashTips, String reloadSplashTips, String loadSplashErrorTips) {
        this.loadSplashTips = loadSplashTips;
        this.reloadSplashTips = reloadSplashTips;
        this.loadSplashErrorTips = loadSplashErrorTips;
    }

    public boolean isMustAgreeProtocol () {
        return mustAgreeProtocol;
    }

    public void setMustAgreeProtocol (boolean mustAgreeProtocol) {
        this.mustAgreeProtocol = mustAgreeProtocol;
    }

    public boolean isSupportTimeoutStarted () {
        return supportTimeoutStarted;
    }

    public void setSupportTimeoutStarted (boolean supportTimeoutStarted) {
        this.supportTimeoutStarted = supportTimeoutStarted;
    }

    /**
     * When false (the default), the activity goes on after denied permissions. When true, it
     * re-checks and shows the permission dialog until the permissions are granted or the user
     * exits.
     */
    public boolean isNeedPermission () {
        return needPermission;
    }

    public void setNeedPermission (boolean needPermission) {
        this.needPermission = needPermission;
    }

    public long getMaxTimeout () {
        return maxTimeout;
    }

    public void setMaxTimeout (long maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    public long getLoadSplashTimeout () {
        return loadSplashTimeout;
    }

    public void setLoadSplashTimeout (long loadSplashTimeout) {
        this.loadSplashTimeout = loadSplashTimeout;
    }

    public String getLoadSplashTips() {
        return loadSplashTips;
    }

    public String getReloadSplashTips() {
        return reloadSplashTips;
    }

    public void setReloadSplashTips(String reloadSplashTips) {
        this.reloadSplashTips = reloadSplashTips;
    }

    public String getLoadSplashErrorTips() {
        return loadSplashErrorTips;
    }

    public void setLoadSplashErrorTips(String loadSplashErrorTips) {
        this.loadSplashErrorTips = loadSplashErrorTips;
    }

    public void setLoadSplashTips(String loadSplashTips) {
        this.loadSplashTips = loadSplashTips;
    }

    public QfqSplashIntercept getIntercept() {
        return intercept;
    }

    public void setIntercept(QfqSplashIntercept intercept) {
        this.intercept = intercept;
    }
}
