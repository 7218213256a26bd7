package com.zeus.core.impl.loginstate;

import android.content.Context;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.login3.LoginStorage;
import com.zeus.log.api.LogUtils;

/**
 * 登录状态
 */
public abstract class LoginStateHelper {

    private static final String TAG = LoginStateHelper.class.getName();

    /**
     * 清除登录状态: after a failed login the saved login results no longer count, so the next
     * login starts from the channel or guest login instead of refreshing them.
     */
    public static void reset() {
        LogUtils.d(TAG, "[reset login state] ");
        Context context = ZeusSDK.getInstance().getContext();
        // Both the default and the third-party result go, so neither can be refreshed on the next
        // login.
        LoginStorage.clearDefaultLoginResult(context);
        LoginStorage.clearThirdLoginResult(context);
    }
}
