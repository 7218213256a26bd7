/*
 * UserServiceAdapter answers onFailed(-1, "not support") unless a channel overrides giveGold.
 */
package com.zeus.user.api.activities;

/**
 * 赠送金币回调
 */
public interface OnGiveGoldListener {
    void onSuccess();

    void onFailed(int code, String msg);
}
