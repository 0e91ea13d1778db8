/*
 * Static shortcuts: the coin service is whatever AdSwitch holds at the time of the call, the ad
 * loader is the AdManager singleton, and the user service reads UserManager.
 */
package com.evtaza.sdk.tool;

import com.evtaza.sdk.tool.inner.AdSwitch;

/**
 * The SDK's coin, ad and user services under the names the ad helper uses.
 */
public final class SdkProvider {
    private SdkProvider() {
    }

    public static com.evtaza.sdk.tool.inner.HttpClient getCoinService() {
        return AdSwitch.getHttpClient();
    }

    public static AdManager getAdLoader() {
        return AdManager.getInstance();
    }

    public static UserService getUserService() {
        return USER_SERVICE;
    }

    private static final UserService USER_SERVICE = new UserService();

    public static final class UserService {
        /**
         * Returns null until a login or bind has succeeded.
         */
        public com.evtaza.sdk.tool.model.QfqUserInfo getUser() {
            return UserManager.getInstance().getUserInfo();
        }
    }
}
