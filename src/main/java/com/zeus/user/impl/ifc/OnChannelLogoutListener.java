package com.zeus.user.impl.ifc;

/**
 * Result of a channel logout.
 */
public interface OnChannelLogoutListener {

    void onLogoutSuccess();

    /**
     * Even a failure ends in the game's onLogout.
     */
    void onLogoutFailed(int code, String msg);
}
