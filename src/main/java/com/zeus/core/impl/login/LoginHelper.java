/*
 * Static entry points for login, guest login, account binding, account switching and logout, plus
 * yes/no feature checks read from UserServiceManager and ParamsUtils. The three login-type methods
 * follow one pattern. If LoginManager reports an authenticated state with a session, they build a
 * UserInfo from LoginManager's cached fields and report success at once. Otherwise they start a
 * LoginManager call and pass its Callback result on to the OnLoginListener. Listener arguments may
 * be null and are checked before each callback. The only state kept here is the custom-login flag.
 */
package com.zeus.core.impl.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account.AccountHelper;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.login3.LoginStorage;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.OnLogoutListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.ifc.OnChannelLogoutListener;

/**
 * @desc: 登录帮助类
 */
public abstract class LoginHelper {

    private static final String TAG = "com.zeus.core.impl.login.LoginHelper";

    /**
     * Process-wide flag that is false until setCustomLogin changes it. In this class it is only
     * read by isCustomLogin.
     */
    private static boolean isCustomLogin = false;

    /**
     * 当前是否使用自定义登录界面
     */
    public static boolean isCustomLogin() {
        LogUtils.d(TAG, "[isCustomLogin] " + isCustomLogin);
        return isCustomLogin;
    }

    /**
     * 登录
     */
    public static void login(final Activity activity, final OnLoginListener loginListener) {
        LogUtils.d(TAG, "[call login] " + loginListener);
        // The session is read once, before the check. The cached path needs both the auth flag and
        // a non-null session, so an authenticated state without a session still goes through
        // LoginManager.login.
        final AuthResult session = LoginManager.getSession();
        // 已登录且存在会话时直接返回当前用户信息
        if (LoginManager.isAuth() && session != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(String.valueOf(LoginManager.getCachedUid()));
            userInfo.setUserName(LoginManager.getUserName());
            // The token is looked up with the SDK's stored context, not with the activity passed
            // in.
            userInfo.setToken(LoginManager.getToken(ZeusSDK.getInstance().getContext()));
            userInfo.setDependableUserId(LoginManager.isDependableUserId());
            userInfo.setChannelUserId(LoginManager.getChannelUserId());
            userInfo.setHeadImageUrl(LoginManager.getHeadImageUrl());
            LogUtils.d(TAG, "[return login success] " + userInfo);
            if (loginListener != null) {
                loginListener.onLoginSuccess(userInfo);
            }
        } else {
            // Success data and failure code and message from LoginManager reach the listener
            // unchanged.
            LoginManager.login(new Callback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo data) {
                    LogUtils.d(TAG, "[return login success] " + data);
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.e(TAG, "[return login failed] code=" + code + ",msg=" + msg);
                    if (loginListener != null) {
                        loginListener.onLoginFailed(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Is true only when needsLogin is true and the is_phone_login parameter is set. The && stops
     * before the parameter is read when no login is needed.
     */
    public static boolean isAutoLoginAvailable() {
        return needsLogin() && isPhoneLogin();
    }

    /**
     * 渠道是否支持自定义登录界面
     */
    public static boolean isCustomLoginSupported() {
        // Both must hold: the channel has user auth enabled, and it lists "customLogin" as a
        // supported method.
        boolean supported = UserServiceManager.getInstance().isUserAuthEnabled()
                && UserServiceManager.getInstance().isSupportMethod("customLogin");
        LogUtils.d(TAG, "[isSupportCustomLogin] " + supported);
        return supported;
    }

    /**
     * 渠道是否支持游客登录
     */
    public static boolean isGuestLoginSupported() {
        // The logic is the reverse of the other checks. When user auth is disabled this returns
        // true whatever the method list says. Otherwise it returns true only if "guestLogin" is
        // supported.
        return !UserServiceManager.getInstance().isUserAuthEnabled() ||
                UserServiceManager.getInstance().isSupportMethod("guestLogin");
    }

    /**
     * 是否开启手机登录
     */
    public static boolean isPhoneLogin() {
        return ParamsUtils.getBoolean("is_phone_login");
    }

    /**
     * 是否支持游戏内切换账号
     */
    public static boolean isSwitchAccountSupported() {
        return UserServiceManager.getInstance().isUserAuthEnabled() &&
                UserServiceManager.getInstance().isSupportMethod("switchAccount");
    }

    /**
     * 是否配置了微信登录
     */
    public static boolean isWeChatConfigured() {
        String appId = ParamsUtils.getString("WX_APP_ID");
        // A missing WX_APP_ID and an empty one both count as not configured, because
        // TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(appId);
    }

    /**
     * 设置是否手动调用自定义登录界面
     */
    public static void setCustomLogin(boolean value) {
        LogUtils.d(TAG, "[setIsCustomLogin] " + value);
        LoginHelper.isCustomLogin = value;
    }

    /**
     * 切换账号
     */
    public static void switchAccount(final Activity activity, final OnLoginListener loginListener) {
        LogUtils.d(TAG, "[call switchAccount] " + loginListener);
        // Channel support is checked before login state. Both failures report code 304, so a
        // caller can tell them apart only by the message.
        if (isSwitchAccountSupported()) {
            if (LoginManager.isAuth()) {
                // The listener is handed to AccountHelper, which reports the switch result; this
                // method does not call the listener on this path.
                AccountHelper.showAccountSwitch(activity, false, loginListener);
            } else {
                LogUtils.e(TAG, "[return switchAccount failed] 账号未登录");
                if (loginListener != null) loginListener.onLoginFailed(304, "账号未登录");
            }
        } else {
            LogUtils.e(TAG, "[return switchAccount failed] 不支持切换账号");
            if (loginListener != null) loginListener.onLoginFailed(304, "不支持切换账号");
        }
    }

    /**
     * 游客登录
     */
    public static void guestLogin(final Activity activity, final OnLoginListener loginListener) {
        LogUtils.d(TAG, "[call guest login] " + loginListener);
        final AuthResult session = LoginManager.getSession();
        // 已登录且存在会话时直接返回当前用户信息
        if (LoginManager.isAuth() && session != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(String.valueOf(LoginManager.getCachedUid()));
            userInfo.setUserName(LoginManager.getUserName());
            userInfo.setToken(LoginManager.getToken(ZeusSDK.getInstance().getContext()));
            userInfo.setDependableUserId(LoginManager.isDependableUserId());
            userInfo.setChannelUserId(LoginManager.getChannelUserId());
            userInfo.setHeadImageUrl(LoginManager.getHeadImageUrl());
            LogUtils.d(TAG, "[return guest login success] " + userInfo);
            if (loginListener != null) {
                loginListener.onLoginSuccess(userInfo);
            }
        } else {
            // When no session is cached, guest login goes through LoginManager.guestAuth, and its
            // code and message are passed on unchanged.
            LoginManager.guestAuth(new Callback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo data) {
                    LogUtils.d(TAG, "[return guest login success] " + data);
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.e(TAG, "[return guest login failed] code=" + code + ",msg=" + msg);
                    if (loginListener != null) {
                        loginListener.onLoginFailed(code, msg);
                    }
                }
            });
        }
    }

    /**
     * 绑定账号
     */
    public static void bindAccount(final Activity activity, final OnLoginListener loginListener) {
        LogUtils.d(TAG, "[call bindAccount] " + loginListener);
        final AuthResult session = LoginManager.getSession();
        // 已登录、存在会话且用户id可靠时直接返回当前用户信息
        if (LoginManager.isAuth() && session != null && LoginManager.isDependableUserId()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(String.valueOf(LoginManager.getCachedUid()));
            userInfo.setUserName(LoginManager.getUserName());
            userInfo.setToken(LoginManager.getToken(ZeusSDK.getInstance().getContext()));
            userInfo.setDependableUserId(LoginManager.isDependableUserId());
            userInfo.setChannelUserId(LoginManager.getChannelUserId());
            userInfo.setHeadImageUrl(LoginManager.getHeadImageUrl());
            LogUtils.d(TAG, "[return bindAccount success] " + userInfo);
            if (loginListener != null) {
                loginListener.onLoginSuccess(userInfo);
            }
        } else {
            LoginManager.bindAccount(new Callback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo data) {
                    LogUtils.d(TAG, "[return bindAccount success] " + data);
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.e(TAG, "[return bindAccount failed] code=" + code + ",msg=" + msg);
                    if (loginListener != null) {
                        // Every bind failure is reported as code 303, with the original code and
                        // message written into the text. For example, code 500 with msg "timeout"
                        // becomes 303 with "code=500 ,msg=timeout".
                        loginListener.onLoginFailed(303,
                                "code=" + code + " ,msg=" + msg);
                    }
                }
            });
        }
    }

    /**
     * @return 用于判断是否需要登录
     */
    public static boolean needsLogin() {
        // Worked cases: auth disabled gives false; auth enabled and not logged in gives true;
        // logged in with a session but a non-dependable id gives true; logged in with a dependable
        // id gives false; logged in with no session gives false.
        return UserServiceManager.getInstance().isUserAuthEnabled()
                && (!LoginManager.isAuth()
                || (LoginManager.getSession() != null && !LoginManager.isDependableUserId()));
    }

    /**
     * 登出
     */
    public static void logout(final OnLogoutListener logoutListener) {
        // 清除登录信息
        LoginManager.setAuth(false);
        // Local login state is cleared before the channel is contacted, so the stored default and
        // third-party login results are gone whatever the channel reports.
        Context context = ZeusSDK.getInstance().getContext();
        LoginStorage.clearDefaultLoginResult(context);
        LoginStorage.clearThirdLoginResult(context);
        // onLogout is called after channel success, after channel failure, and directly when the
        // channel has no logout method. A caller therefore gets the logout callback on each path
        // as long as a listener is given.
        if (UserServiceManager.getInstance().isSupportMethod("logout")) {
            UserServiceManager.getInstance().logout(new OnChannelLogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    if (logoutListener != null)
                        logoutListener.onLogout();
                }

                @Override
                public void onLogoutFailed(int code, String msg) {
                    // 渠道登出失败时同样回调登出
                    if (logoutListener != null)
                        logoutListener.onLogout();
                }
            });
        } else {
            if (logoutListener != null)
                logoutListener.onLogout();
        }
    }

}
