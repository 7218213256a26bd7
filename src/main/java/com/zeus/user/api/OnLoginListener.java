package com.zeus.user.api;

import com.zeus.user.api.entity.UserInfo;

/**
 * Result of a login, guest login, account bind or account switch; a call ends in one of the two.
 */
public interface OnLoginListener {

    /**
     * userId is the SDK's id. The channel's own id is in channelUserId.
     */
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int code, String msg);
}
