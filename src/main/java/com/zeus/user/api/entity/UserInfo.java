/*
 * Login result handed to the game. Only userId has a getter; the other fields can only be set, and
 * show up only in toString.
 */
package com.zeus.user.api.entity;

/**
 * 登录用户信息，返回给游戏
 */
public class UserInfo {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 用户令牌
     */
    private String token;
    /**
     * 用户id是否可靠
     */
    private boolean dependableUserId;
    /**
     * 渠道用户id
     */
    private String channelUserId;
    /**
     * 头像地址
     */
    private String headImageUrl;

    public String getUserId() {
        return userId;
    }

    /**
     * No check: a null or empty id is stored as given.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDependableUserId(boolean dependableUserId) {
        this.dependableUserId = dependableUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    @Override
    public String toString() {
        // token is left out, so logging a UserInfo never prints it; every other field is included.
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", dependableUserId=" + dependableUserId +
                ", channelUserId='" + channelUserId + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                '}';
    }
}
