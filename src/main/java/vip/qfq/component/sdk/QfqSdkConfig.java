/*
 * Holds the SDK settings that QfqManager reads, built through the nested Builder, and QfqManager
 * fills in the app name, channel and WeChat id afterwards. getAppId and getAppChannel prefer
 * non-empty values from BrowserLauncher and fall back to the stored fields. The Builder sets every
 * field except appChannel and wechatId.
 */
package vip.qfq.component.sdk;

import android.text.TextUtils;

import com.evtaza.sdk.tool.inner.BrowserLauncher;

/**
 * 配置信息类
 */
public class QfqSdkConfig {
    /**
     * App名称
     */
    private String appName;
    /**
     * App ID
     */
    private String appId;
    /**
     * APP MD5
     */
    private String md5;
    /**
     * 是否为调试模式
     */
    private boolean debug;
    /**
     * APP渠道
     */
    private String appChannel;
    /**
     * Umeng平台配置Secret
     */
    private String umengSecret;
    /**
     * 推送落地页
     */
    private String pushActivityName;
    /**
     * 是否使用微信登录
     */
    private boolean wechatLogin;
    /**
     * 微信APPID
     */
    private String wechatId;
    /**
     * 是否需要邀请码 用于上报绑定
     */
    private boolean needShareCode;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        // When BrowserLauncher returns a non-empty id, it wins even after setAppId; a null or
        // empty id falls back to the stored appId.
        final String sdkAppId = BrowserLauncher.getAppId();
        if (TextUtils.isEmpty(sdkAppId)) {
            return appId;
        } else {
            return sdkAppId;
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getAppChannel() {
        // The channel stored by QfqManager.init is returned only when BrowserLauncher's channel is
        // null or empty.
        final String sdkChannelId = BrowserLauncher.getChannel();
        if (TextUtils.isEmpty(sdkChannelId)) {
            return appChannel;
        } else {
            return sdkChannelId;
        }
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getUmengSecret() {
        return umengSecret;
    }

    public void setUmengSecret(String umengSecret) {
        this.umengSecret = umengSecret;
    }

    public String getPushActivityName() {
        return pushActivityName;
    }

    public void setPushActivityName(String pushActivityName) {
        this.pushActivityName = pushActivityName;
    }

    public void setWechatLogin(final boolean wechatLogin) {
        this.wechatLogin = wechatLogin;
    }

    public boolean isWechatLogin() {
        return wechatLogin;
    }

    /**
     * Null after build; QfqManager.getWechatAppId may fill it from the module template.
     */
    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    /**
     * Read by QfqManager.bindShareCode as the first condition for sending a share code.
     */
    public boolean getNeedShareCode() {
        return needShareCode;
    }

    public void setNeedShareCode(boolean needShareCode) {
        this.needShareCode = needShareCode;
    }

    /**
     * Booleans default to false and strings to null when not set; the channel and WeChat id are
     * left for QfqManager to fill in.
     */
    public static final class Builder {

        private String appName;
        private String appId;
        private String md5;
        private boolean debug;
        private String umengSecret;
        private String pushActivityName;
        private boolean wechatLogin;
        private boolean needShareCode;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUmengSecret(String umengSecret) {
            this.umengSecret = umengSecret;
            return this;
        }

        public Builder setPushActivityName(String pushActivityName) {
            this.pushActivityName = pushActivityName;
            return this;
        }

        public Builder setWechatLogin(final boolean wechatLogin) {
            this.wechatLogin = wechatLogin;
            return this;
        }

        /**
         * 是否需要邀请码
         * @param needShareCode true 需要  false 不需要
         * @return Builder
         */
        public Builder setNeedShareCode(boolean needShareCode) {
            this.needShareCode = needShareCode;
            return this;
        }


        public QfqSdkConfig build() {
            // Each build returns a new config, so later Builder changes do not affect configs
            // already built.
            final QfqSdkConfig config = new QfqSdkConfig();
            config.setAppName(appName);
            config.setAppId(appId);
            config.setMd5(md5);
            config.setDebug(debug);
            config.setUmengSecret(umengSecret);
            config.setPushActivityName(pushActivityName);
            config.setWechatLogin(wechatLogin);
            config.setNeedShareCode(needShareCode);
            return config;
        }
    }
}
