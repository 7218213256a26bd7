/*
 * Handles a channel-side account switch. It logs into the backend through LoginManager with the
 * new channel user info. If the returned user id differs from the cached one, it shows a restart
 * dialog on the main thread after a delay. A failed login is only logged, and the cached user id
 * is read before the login call so the comparison uses the old account.
 */
package com.zeus.user.impl.ifc;

import android.content.Context;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.account.AccountRestartDialog;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

/**
 * Package：com.zeus.user.impl.ifc
 * Description：渠道用户管理类
 */
public final class ZeusUserManager {
    private static final String logTag = ZeusUserManager.class.getName();

    /**
     * 切换账号
     *
     * @param info
     */
    public static void onSwitchUserAccount(final ChannelUserInfo info) {
        LogUtils.d(logTag, "[onSwitchUserAccount] " + info);
        // Captured before loginWithChannel runs and made final so the callback can compare against
        // the account that was active when the switch began.
        final String currentUserId = String.valueOf(LoginManager.getCachedUid());
        LogUtils.d(logTag, "[onSwitchUserAccount] currentUserId=" + currentUserId);
        LoginManager.loginWithChannel(info, new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                LogUtils.d(logTag, "[onSwitchUserAccount onSuccess] " + data);
                String userId = data.getUserId();
                // Comparison is by string, so a cached uid of 1001 against a returned "1002"
                // triggers the dialog, while the same id means a re-login of the same account and
                // nothing is shown.
                if (!userId.equals(currentUserId)) {
                    // The dialog is posted to the main thread with a 1000 ms delay because the
                    // callback may arrive on another thread and UI must be built on the main one.
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Context activity = ZeusPlatform.getInstance().getActivity();
                            if (activity != null) {
                                // The tip text is looked up by resource name at runtime, so the
                                // host app must ship a string named
                                // zeus_account_switch_restart_tips; with no current activity the
                                // dialog is skipped.
                                new AccountRestartDialog(activity).setTips(activity.getString(activity.getResources().getIdentifier("zeus_account_switch_restart_tips", "string", activity.getPackageName()))).show();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure no dialog is shown; only the error code and message are logged.
                LogUtils.e(logTag, "[onSwitchUserAccount onFailed] code=" + errorCode + ",msg=" + errorMsg);
            }
        });
    }
}
