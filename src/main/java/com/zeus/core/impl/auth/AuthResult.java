/*
 * Carries the outcome of a login: user identity, contact data, access and refresh tokens and
 * optional extra info, serialized with fastjson. fromJson is the only way to build one because the
 * constructor is private. After that, phone and the two tokens can be replaced through their
 * setters.
 */
package com.zeus.core.impl.auth;

import com.alibaba.fastjson.JSONObject;

public class AuthResult {

    private Long userId; // 用户ID

    private String userName; // 用户名

    private String phone;

    private String email;

    private String nickName; // 用户昵称

    private String token; // AccessToken

    private String refreshToken; // RefreshToken

    private AuthExtraInfo extendInfo; // 登录拓展信息

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private AuthResult() {

    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String toJson() {
        JSONObject json = new JSONObject();

        json.put("userId", userId);
        // userName is stored under the key "name", not "userName", and fromJson reads the same
        // key, so both must change together.
        json.put("name", userName);
        json.put("phone", phone);
        json.put("email", email);
        json.put("nickName", nickName);
        json.put("token", token);
        json.put("refreshToken", refreshToken);
        // extendInfo is written only when present, and as the string returned by
        // AuthExtraInfo.toJson rather than as a nested object.
        if (extendInfo != null) {
            json.put("extendInfo", extendInfo.toJson());
        }

        return json.toString();
    }

    @Override
    public String toString() {
        return "AuthResult{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", nickName='" + nickName + '\'' +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", extendInfo=" + extendInfo +
                '}';
    }

    public AuthExtraInfo getExtendInfo() {
        return extendInfo;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static AuthResult fromJson(JSONObject json) {
        AuthResult result = new AuthResult();
        // A missing userId becomes 0 rather than null because getLongValue returns a primitive.
        result.userId = json.getLongValue("userId");
        result.userName = json.getString("name");
        result.phone = json.getString("phone");
        result.email = json.getString("email");
        result.nickName = json.getString("nickName");
        result.token = json.getString("token");
        result.refreshToken = json.getString("refreshToken");
        // When extendInfo is absent, the field stays null and getExtendInfo returns null.
        JSONObject extendInfo = json.getJSONObject("extendInfo");
        if (extendInfo != null) {
            result.extendInfo = AuthExtraInfo.fromJson(extendInfo);
        }

        return result;
    }
}
