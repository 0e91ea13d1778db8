/*
 * Builds the user from a JSON model. The fields are public and can be changed after building.
 */
package com.evtaza.sdk.tool.model;

import org.json.JSONObject;

/**
 * The SDK's logged-in user, from the login reply's model.
 */
public class QfqUserInfo {
    public String userId;
    public String token;
    public String nickname;
    public String shareCode;
    public int coin;

    /**
     * Missing keys become empty strings and coin becomes 0 instead of failing. The model itself
     * must not be null.
     */
    public static QfqUserInfo fromJson(JSONObject model) {
        QfqUserInfo user = new QfqUserInfo();
        user.userId = model.optString("userId");
        user.token = model.optString("token");
        user.nickname = model.optString("nickname");
        user.shareCode = model.optString("shareCode");
        user.coin = model.optInt("coin");
        return user;
    }

    /**
     * Returns the same value as userId.
     */
    public String getId() {
        return userId;
    }
}
