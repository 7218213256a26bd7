package com.zeus.user.api;

/**
 * Told once the login state is cleared; a channel logout failure is reported here too.
 */
public interface OnLogoutListener {

    /**
     * There is no failure callback. A failed channel logout still ends here.
     */
    void onLogout();
}
