/*
 * Collects the fields of a login call, set through setters after a LoginType is chosen, and
 * serializes them with fastjson; fromJson rebuilds a request from the same keys. The third-party
 * fields (thirdId, nickName, extension) are written and read only for LoginType.THIRD.
 */
package com.zeus.core.impl.auth;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录请求数据
 */
public class LoginRequest {

    private LoginType type; // 登录类型
    private String userName; // 账号
    private String thirdPlat; //第三方平台
    private ThirdPartyInfo thirdPartyInfo; // 第三方信息(ID和昵称)
    private String extension;

    private String appSign; // 应用签名
    private String appKey;
    private int channelId;

    private String deviceId;

    public LoginRequest(LoginType type) {
        this.type = type;
    }

    public LoginType getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setThirdPlat(String thirdPlat) {
        this.thirdPlat = thirdPlat;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setThirdPartyInfo(ThirdPartyInfo thirdPartyInfo) {
        this.thirdPartyInfo = thirdPartyInfo;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getThirdPlat() {
        return thirdPlat;
    }

    public String toJson() {
        JSONObject json = new JSONObject();

        // fastjson writes the enum by its name, which fromJson turns back into the constant with
        // LoginType.valueOf.
        json.put("type", type);
        json.put("deviceId", deviceId);
        json.put("userName", userName);
        json.put("thirdPlat", thirdPlat);
        // For THIRD, thirdPartyInfo must be set before toJson, since it is dereferenced without a
        // null check.
        if (type == LoginType.THIRD) {
            json.put("thirdId", thirdPartyInfo.getThirdId());
            json.put("nickName", thirdPartyInfo.getNickName());
            json.put("extension", extension);
        }
        json.put("appSign", appSign);
        json.put("appKey", appKey);
        // channelId is a primitive int, so an unset value serializes as 0.
        json.put("channelId", channelId);

        return json.toString();
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public static LoginRequest fromJson(JSONObject json) {
        // A missing type, or a name not in LoginType, makes valueOf throw, so the input must carry
        // a type written by toJson.
        LoginType type = LoginType.valueOf(json.getString("type"));
        LoginRequest request = new LoginRequest(type);
        request.deviceId = json.getString("deviceId");
        request.userName = json.getString("userName");
        request.thirdPlat = json.getString("thirdPlat");
        if (type == LoginType.THIRD) {
            String thirdId = json.getString("thirdId");
            String nickName = json.getString("nickName");
            request.thirdPartyInfo = new ThirdPartyInfo(thirdId, nickName);
            request.extension = json.getString("extension");
        }
        request.appKey = json.getString("appKey");
        // getIntValue returns 0 when channelId is absent, which matches the default of an unset
        // request.
        request.channelId = json.getIntValue("channelId");

        return request;
    }
}
