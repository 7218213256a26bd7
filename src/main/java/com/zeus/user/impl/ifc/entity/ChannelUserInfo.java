/*
 * Plain holder for what a channel's login hands back: the channel's name, the user's id and name
 * on that channel, and an extra string for the server to check the login with. Every field starts
 * null and changes only through its setter, with no checks on the value.
 */
package com.zeus.user.impl.ifc.entity;

/**
 * 渠道登录返回的用户信息
 */
public class ChannelUserInfo {

    /**
     * 渠道名
     */
    private String channelName;
    /**
     * 渠道用户id
     */
    private String channelUserId;
    /**
     * 渠道用户名
     */
    private String channelUserName;
    /**
     * 渠道登录额外信息，服务器校验用
     */
    private String channelExtraInfo;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getChannelExtraInfo() {
        return channelExtraInfo;
    }

    public void setChannelExtraInfo(String channelExtraInfo) {
        this.channelExtraInfo = channelExtraInfo;
    }

    @Override
    public String toString() {
        // Prints every field, the extra check string included; a null field prints as the text
        // null, e.g. channelName='null'.
        return "ChannelUserInfo{" +
                "channelName='" + channelName + '\'' +
                ", channelUserId='" + channelUserId + '\'' +
                ", channelUserName='" + channelUserName + '\'' +
                ", channelExtraInfo='" + channelExtraInfo + '\'' +
                '}';
    }
}
