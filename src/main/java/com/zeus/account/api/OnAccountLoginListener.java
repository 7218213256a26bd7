package com.zeus.account.api;

import com.zeus.account.api.entity.AccountInfo;

/**
 * Result of the account login dialog.
 */
public interface OnAccountLoginListener {

    void onAccountLoginSuccess(AccountInfo accountInfo);

    /**
     * Called instead of success, with code and msg describing the failure.
     */
    void onAccountLoginFailed(int code, String msg);
}
