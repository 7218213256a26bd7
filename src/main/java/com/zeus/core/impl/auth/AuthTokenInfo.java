/*
 * Pairs an access token with a refresh token read from fastjson; an instance returned by fromJson
 * has both tokens non-empty.
 */
package com.zeus.core.impl.auth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录Token信息
 */
public class AuthTokenInfo {

    private String accessToken; // 访问Token

    private String refreshToken; // 刷新Token

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return "AuthTokenInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }

    public static AuthTokenInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String accessToken = json.getString("accessToken");
        String refreshToken = json.getString("refreshToken");
        // Returns null instead of a half-filled object when either token is missing or empty, as
        // it does for a null input above, so callers must null-check.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
            return null;
        }
        AuthTokenInfo tokenInfo = new AuthTokenInfo();
        tokenInfo.accessToken = json.getString("accessToken");
        tokenInfo.refreshToken = json.getString("refreshToken");

        return tokenInfo;
    }
}
