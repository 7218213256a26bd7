package com.zeus.core.impl.base;

/**
 * Implemented by services that want to hear when the user's sign-in succeeded.
 */
public interface AuthCallback {

    /**
     * Carries no user data and has no failure counterpart.
     */
    void onAuthSuccess();
}
