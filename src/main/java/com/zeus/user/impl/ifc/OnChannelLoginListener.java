package com.zeus.user.impl.ifc;

import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * Result of a channel login or account switch.
 */
public interface OnChannelLoginListener {

    void onLoginSuccess(ChannelUserInfo userInfo);

    /**
     * The adapter sends -1 "not support" when the channel has no login.
     */
    void onLoginFailed(int code, String msg);
}
