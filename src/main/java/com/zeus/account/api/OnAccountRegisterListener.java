package com.zeus.account.api;

import com.zeus.account.api.entity.AccountInfo;

/**
 * Result of the account register dialog.
 */
public interface OnAccountRegisterListener {

    void onAccountRegisterSuccess(AccountInfo accountInfo);

    /**
     * Called instead of success, with code and msg describing the failure.
     */
    void onAccountRegisterFailed(int code, String msg);
}
