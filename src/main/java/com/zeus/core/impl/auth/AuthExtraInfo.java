/*
 * Holds extra login details (app user id, SDK user id, avatar URL and a free-form extension
 * string) and converts them to and from fastjson; instances are built only through fromJson
 * because the constructor is private.
 */
package com.zeus.core.impl.auth;

import com.alibaba.fastjson.JSONObject;

public class AuthExtraInfo {

    private Long appUserId;
    private String sdkUserId;
    private String headImgUrl;
    private String extension;

    private AuthExtraInfo() {}

    public Long getAppUserId() {
        return appUserId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    /**
     * The keys written here are the same ones fromJson reads, so this output parses back into the
     * same field values.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("appUserId", appUserId);
        json.put("sdkUserId", sdkUserId);
        json.put("headImgUrl", headImgUrl);
        json.put("extension", extension);

        return json.toString();
    }

    @Override
    public String toString() {
        return "AuthExtraInfo{" +
                "appUserId=" + appUserId +
                ", sdkUserId='" + sdkUserId + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }

    public static AuthExtraInfo fromJson(JSONObject json) {
        AuthExtraInfo info = new AuthExtraInfo();
        // getLongValue yields 0 when appUserId is absent, so appUserId is never null after
        // fromJson.
        info.appUserId = json.getLongValue("appUserId");
        info.sdkUserId = json.getString("sdkUserId");
        info.headImgUrl = json.getString("headImgUrl");
        info.extension = json.getString("extension");

        return info;
    }
}
