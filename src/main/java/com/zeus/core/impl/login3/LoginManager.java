/*
 * Runs the SDK's account login and keeps the logged-in user's data in static fields. The public
 * entry points login, guestAuth, bindAccount and switchAccount all go through auth. auth either
 * refreshes a stored session with its refresh token or hands off to dispatchLogin, which picks
 * guest login, the phone-login screen, a channel account switch or a channel login. The guest,
 * third-party, refresh and phone-dialog success paths end in onLoginSuccess2, which fills the
 * cached user fields, saves the result, runs post-login setup and answers pendingCallback on the
 * main thread. Failures end in notifyLoginFailed or answer pendingCallback directly, and
 * loginInProgress guards against overlapping attempts.
 */
package com.zeus.core.impl.login3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusEventManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.auth.AuthTokenInfo;
import com.zeus.core.impl.auth.LoginType;
import com.zeus.core.impl.base.activity.ZeusPhoneLoginActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.cdkeys.AccessKeyGuard;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.crypto.ZeusStringCrypto;
import com.zeus.core.impl.device.TestDeviceHelper;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.initdelay.InitDelayManager;
import com.zeus.core.impl.log.LogBuffer;
import com.zeus.core.impl.login.LoginHelper;
import com.zeus.core.impl.login2.PhoneLoginDialog;
import com.zeus.core.impl.loginstate.LoginStateHelper;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.officialpay.OfficialPayQuery;
import com.zeus.core.impl.pay.PayManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.postauth.PostAuthHelper;
import com.zeus.core.impl.privilege.PrivilegeLauncher;
import com.zeus.core.impl.security.SecurityChecker;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.location.TestAreaSetting;
import com.zeus.core.impl.update.UpdateManager;
import com.zeus.core.impl.user.UserSourceManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.Base64Utils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.user.api.OnLogoutListener;
import com.zeus.user.api.entity.UserInfo;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录
 *
 */
public abstract class LoginManager {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "com.zeus.core.impl.login3.LoginManager";

    /**
     * 自动授权标志，表示sdk是否完成登录授权
     */
    private static boolean auth;
    /**
     * 用户id是否可靠，可靠id才使用走第三方账号登录
     */
    private static boolean dependableUserId;
    /**
     * 用户id
     */
    private static long userId;
    /**
     * 缓存的用户Id
     */
    private static long cachedUid;

    /**
     * 缓存的用户名
     */
    private static String userName;
    /**
     * 缓存的用户令牌
     */
    private static String token;
    /**
     * 第三方用户id
     */
    private static String channelUserId = "";
    /**
     * 额外的用户id
     */
    private static String extraUserId = "";

    /**
     * 头像信息
     */
    private static String headImageUrl = "";

    /**
     * 登录会话信息
     */
    private static AuthResult session;

    /**
     * 登录进行中，防止快速重复调用
     */
    private static boolean loginInProgress;
    /**
     * 待处理的回调
     */
    private static Callback pendingCallback;

    /**
     * 游客登录标志
     */
    private static boolean guestAuth;

    /**
     * 帐号绑定标志
     */
    private static boolean bindAccount;

    /**
     * 切换帐号标志
     */
    private static boolean switchAccount;

    /**
     * 手机登录中标志
     */
    private static boolean phoneLoginShowing;

    /**
     * 返回是否需要登录
     */
    private static boolean requireLogin;

    /**
     * 应用处于前台标志
     */
    private static boolean foreground;

    /**
     * 获取是否登录状态
     *
     * @return 是否登录状态
     */
    public static boolean isAuth() {
        // Reads the static flag. onLoginSuccess2 and setAuth set it to true, and notifyLoginFailed
        // and setAuth(false) clear it.
        LogUtils.d(TAG, "[isAuth] " + auth);
        return auth;
    }

    /**
     * 获取用户id是否可靠
     *
     * @return 用户id是否可靠
     */
    public static boolean isDependableUserId() {
        // True only when the last onLoginSuccess2 call passed thirdAccount true. refreshSession
        // also uses it to choose which stored result slot to write.
        LogUtils.d(TAG, "[isDependableUserId] " + dependableUserId);
        return dependableUserId;
    }

    /**
     * 开始手机登录界面
     */
    private static void startPhoneLogin() {
        // The check and the launch run later on the main thread, so phoneLoginShowing is read at
        // run time. If there is no context, or a dialog is already marked as showing, nothing is
        // launched.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();

                if ((null != context) && !phoneLoginShowing) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZeusPhoneLoginActivity.class);
                    // The SDK context may not be an Activity, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 开始渠道切换账号
     */
    private static void startChannelSwitch() {
        LogUtils.d(TAG, "[开始切换账号...] ");
        // On success the new channel account goes straight to thirdPartyLogin. Unlike
        // channelLogin, this path does not store channelUserId first.
        UserServiceManager.getInstance().switchAccount(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo userInfo) {
                LogUtils.d(TAG, "[账号切换成功] " + userInfo);
                LoginManager.thirdPartyLogin(userInfo);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                String logBuff = "" + errorCode + "，PlatMsg=" + errorMsg + "]";
                LogUtils.d(TAG, logBuff);

                // The callback is answered with 304 on the main thread. loginInProgress is cleared
                // right away on the calling thread, so it may be cleared before the callback runs.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingCallback != null) {
                            pendingCallback.onFailed(304, logBuff);
                            pendingCallback = null;
                        }
                    }
                });

                loginInProgress = false;
            }
        });
    }

    /**
     * 清除登录状态
     */
    private static void clearLoginState() {
        // Login state reset is handed to LoginStateHelper. notifyLoginFailed calls this on every
        // failure.
        LoginStateHelper.reset();
    }

    /**
     * 授权登录成功后初始化SDK
     */
    private static void initAfterAuth() {
        // Runs after the static session fields are filled in onLoginSuccess2, so these loaders can
        // read the new user id and token. The order is: services, then configuration and order
        // queries, then event code 2, then the permission step.
        ServiceManager.getInstance().onAuthSuccess();
        TestAreaSetting.refreshCityCode();
        UserSourceManager.loadUserPortrait();
        PayManager.getInstance().loadProductIdInfo();
        SecurityChecker.loadProductIds();
        AnalyticsManager.getInstance().loadCustomEventConfig();
        InitDelayManager.fetchConfig();
        TestDeviceHelper.requestTestDeviceInfo();
        OfficialPayQuery.queryOfficialPayOrders();

        ZeusEventManager.getInstance().onEvent(2, "auth success");

        //登录成功后，移除存储和手机状态权限
        ZeusSDK.getInstance().removePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZeusSDK.getInstance().removePermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        ZeusSDK.getInstance().removePermission(Manifest.permission.READ_PHONE_STATE);

        //检测文件权限是否获得，并运行后继程序逻辑
        ZeusSDK.getInstance().requestPermission(ZeusPlatform.getInstance().getActivity(), new PermissionManager.PermissionCallback() {
            @Override
            public void onComplete() {
                // True only when the stored key exists and holds false. If the key was never
                // stored, the value is false.
                boolean switchCertification = ZeusStorageManager.getInstance().containsKey("real_name_certification_switch")
                        && !ZeusStorageManager.getInstance().getBoolean("real_name_certification_switch");
                // In these two cases certification is skipped and the code goes straight to the
                // update check and PostAuthHelper. Otherwise certification runs first.
                if ((switchCertification && ZeusSDK.getInstance().isYunbu()) || RealNameCertification.isRealNameEnabled()) {
                    UpdateManager.checkUpdate(ZeusPlatform.getInstance().getActivity());
                    PostAuthHelper.onAuthFinished(ZeusPlatform.getInstance().getActivity());
                } else {
                    // Certification success and failure continue the same way, so the update check
                    // and PostAuthHelper run whatever the certification result is.
                    UserServiceManager.getInstance().realNameCertification(new OnRealNameCertificationListener() {
                        @Override
                        public void onCertificationSuccess(int age) {
                            UpdateManager.checkUpdate(ZeusPlatform.getInstance().getActivity());
                            PostAuthHelper.onAuthFinished(ZeusPlatform.getInstance().getActivity());
                        }

                        @Override
                        public void onCertificationFailed(int code) {
                            UpdateManager.checkUpdate(ZeusPlatform.getInstance().getActivity());
                            PostAuthHelper.onAuthFinished(ZeusPlatform.getInstance().getActivity());
                        }
                    }, true);
                }
            }
        });

    }

    /**
     * 游客登录
     */
    public static void guestLogin() {
        // Sets loginInProgress itself because it is also reached outside auth, from
        // handleLoginFailure and from the phone dialog's guest option.
        LogUtils.d(TAG, "[开始游客登录...] ");
        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("auto_login");
        AnalyticsManager.getInstance().onLogin(event);

        loginInProgress = true;
        // On success thirdAccount is false, so the user id is not marked dependable and the result
        // is saved in the default slot rather than the third-party slot.
        LoginManager2.loginGuest(ZeusSDK.getInstance().getContext(),
                new Callback<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authInfo) {
                        LogUtils.d(TAG, "[游客登录成功] " + authInfo.toJson());

                        LoginEvent event = new LoginEvent();
                        event.setUserId(String.valueOf(authInfo.getUserId()));
                        event.setEvent("auto_login_success");
                        AnalyticsManager.getInstance().onLogin(event);

                        onLoginSuccess2(authInfo, false);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        String logBuff = "" + errorCode + "，PlatMsg=" + errorMsg + "]";
                        LogUtils.e(TAG, logBuff);
                        LoginEvent event = new LoginEvent();
                        event.setUserId("");
                        event.setEvent("auto_login_failed");
                        event.setDetail(logBuff);
                        AnalyticsManager.getInstance().onLogin(event);

                        LogBuffer.appendLog(logBuff);
                        // On failure the call goes through notifyLoginFailed. That clears auth and
                        // loginInProgress and answers the stored callback with code 201.
                        notifyLoginFailed(errorCode, errorMsg);
                    }
                });
    }

    /**
     * 渠道账号登录
     */
    private static void channelLogin() {
        // Does not set loginInProgress. It relies on its caller: auth through dispatchLogin, or
        // the logout-and-retry path in thirdPartyLogin.
        LogUtils.d(TAG, "[开始渠道账号登录...] ");
        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("channel_login");
        AnalyticsManager.getInstance().onLogin(event);

        UserServiceManager.getInstance().login(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo userInfo) {
                LogUtils.d(TAG, "[渠道账号登录成功] " + userInfo);
                LoginEvent event = new LoginEvent();
                event.setUserId(userInfo.getChannelUserId());
                event.setEvent("login_channel_success");
                event.setDetail(userInfo.toString());
                AnalyticsManager.getInstance().onLogin(event);

                // Stored before thirdPartyLogin so that getChannelUserId can return it once the
                // login succeeds.
                channelUserId = userInfo.getChannelUserId();
                thirdPartyLogin(userInfo);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                String logBuff = "" + errorCode + "，PlatMsg=" + errorMsg + "]";
                LogUtils.d(TAG, logBuff);
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("login_channel_failed");
                event.setDetail(logBuff);
                AnalyticsManager.getInstance().onLogin(event);

                // 绑定、切换帐号失败
                if (isAuth() && (bindAccount || switchAccount)) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingCallback != null) {
                                pendingCallback.onFailed(
                                        switchAccount ? 304 : 303,
                                        switchAccount ? ""
                                                : "");
                                pendingCallback = null;
                            }
                        }
                    });
                    loginInProgress = false;
                    return;
                }

                // 使用本地缓存的会话刷新令牌
                if (errorCode == 301) {
                    Context context = ZeusSDK.getInstance().getContext();
                    AuthResult authResult = LoginStorage.getThirdLoginResult(context);
                    String refreshToken = LoginStorage.getRefreshToken(context);
                    if (authResult != null && !TextUtils.isEmpty(refreshToken)) {
                        // If this refresh fails, refreshToken falls back to dispatchLogin with the
                        // current static flags.
                        refreshToken(refreshToken, authResult, true, false);
                    } else {
                        handleLoginFailure(errorCode, errorMsg, logBuff);
                    }
                } else {
                    handleLoginFailure(errorCode, errorMsg, logBuff);
                }
            }
        });
    }

    /**
     * Auto login runs only when the user is not yet logged in, the privacy policy is agreed and
     * the code runs in the main process.
     */
    public static void tryAutoAuth() {
        if (!isAuth() && PrivacyPolicyManager.isPolicyAgreed() && AppUtils.isMainProcess(ZeusSDK.getInstance().getContext())) {
            defaultAuth();
        }
    }

    public static void defaultAuth() {
        // Only for offline games. A game with custom login also needs a stored default login
        // result. login(null) stores no callback, so the result is seen only through the static
        // state.
        if (ZeusSDK.getInstance().isOfflineGame() && (!LoginHelper.isCustomLogin() || LoginStorage.getLastLoginResult(ZeusSDK.getInstance().getContext()) != null)) {
            LogUtils.d(TAG, "[defaultAuth] ");

            if (!isAuth()) {
                login(null);
            }
        }
    }

    /**
     * Filled lazily while the value is not above zero. It takes the app user id from the session's
     * extend info, or falls back to getUserId. A null app user id gives 0, so the lookup is tried
     * again on the next call.
     */
    public static long getCachedUid() {
        if (cachedUid <= 0) {
            if (session != null && session.getExtendInfo() != null) {
                cachedUid = session.getExtendInfo().getAppUserId() != null ? session.getExtendInfo().getAppUserId() : 0;
            } else {
                cachedUid = getUserId();
            }
        }

        return cachedUid;
    }

    /**
     * 获取用户登录会话信息
     *
     * @return 用户登录会话信息
     */
    public static AuthResult getSession() {
        return session;
    }

    /**
     * 获取第三方渠道用户id
     *
     * @return 第三方渠道用户id
     */
    public static String getChannelUserId() {
        // The channel user id from channelLogin is returned only when it is set and the platform
        // and game name match the tested values. In every other case the session's sdk user id is
        // returned.
        if (!TextUtils.isEmpty(channelUserId) && "".equals(ZeusSDK.getInstance().getPayPlatform()) && "".equals(ZeusSDK.getInstance().getGameName())) {
            return channelUserId;
        }
        // Stays empty, and is tried again on the next call, while there is no session or the
        // session has no extend info.
        if (TextUtils.isEmpty(extraUserId)) {
            if (session != null && session.getExtendInfo() != null) {
                extraUserId = session.getExtendInfo().getSdkUserId() != null ? session.getExtendInfo().getSdkUserId() : "";
            }
        }

        return extraUserId;
    }

    /**
     * 获取头像信息
     *
     * @return 头像信息
     */
    public static String getHeadImageUrl() {
        // Lazily copied from the session's extend info. A null URL is stored as an empty string,
        // so the lookup is tried again later.
        if (TextUtils.isEmpty(headImageUrl)) {
            if (session != null && session.getExtendInfo() != null) {
                headImageUrl = session.getExtendInfo().getHeadImgUrl() != null ? session.getExtendInfo().getHeadImgUrl() : "";
            }
        }

        return headImageUrl;
    }
    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public static long getUserId() {
        // Values of zero or below count as unset. The value stays 0 while there is no session or
        // the session user id is null.
        if (userId <= 0) {
            if (session != null) {
                userId = session.getUserId() != null ? session.getUserId() : 0;
            }
        }

        return userId;
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    public static String getUserName() {
        // The nickname is preferred over the user name. The result stays null until a session
        // exists.
        if (TextUtils.isEmpty(userName)) {
            if ((session != null)) {
                if (!TextUtils.isEmpty(session.getNickName())) {
                    userName = session.getNickName();
                } else {
                    userName = session.getUserName();
                }
            }
        }

        return userName;
    }

    /**
     * 注册Activity生命周期监听，回到前台后延迟重新打开未完成的手机登录界面
     */
    public static void registerLifecycleListener() {
        // On resume, if a login is still running and its phone screen was shown, the phone login
        // is reopened after 500 ms. It needs the game activity to be in front and no onPause to
        // have arrived during the delay.
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                foreground = true;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginInProgress && phoneLoginShowing && AppUtils.isGameActivity() && foreground) {
                            // Cleared before startPhoneLogin because that method does nothing
                            // while phoneLoginShowing is true.
                            phoneLoginShowing = false;
                            LoginManager.startPhoneLogin();
                        }
                    }
                }, 500);
            }

            @Override
            public void onPause() {
                foreground = false;
            }
        });
    }

    /**
     * 设置授权状态给外部
     *
     * @param status 授权状态
     */
    public static void setAuth(boolean status) {
        // Changes only the flag. The session, token and stored login results are left as they are.
        LogUtils.d(TAG, "[setAuth] " + status);
        auth = status;
    }

    /**
     * 切换帐号登录
     *
     * @param callback 登录回调
     */
    public static void switchAccount(Callback<UserInfo> callback) {
        // Each of these four wrappers sets at most one of the guest, bind and switch flags before
        // calling auth.
        auth(false, false, true, callback);
    }

    /**
     * 游客账号登录
     *
     * @param callback 登录回调
     */
    public static void guestAuth(Callback<UserInfo> callback) {
        auth(true, false, false, callback);
    }

    /**
     * 绑定账号登录
     *
     * @param callback 登录回调
     */
    public static void bindAccount(Callback<UserInfo> callback) {
        auth(false, true, false, callback);
    }

    /**
     * 登录接口
     *
     * @param callback 登录回调
     */
    public static void login(Callback<UserInfo> callback) {
        auth(false, false, false, callback);
    }

    /**
     * 调用自动登录
     *
     * @param guestAuth      是否游客登录
     * @param usePhoneLogin  是否支持手机号码登录
     * @param switchUser     是否切换用户
     * @param loginedAccount 上次是否为手机号码登录
     */
    private static void dispatchLogin(boolean guestAuth, boolean usePhoneLogin, boolean switchUser, boolean loginedAccount) {
        // Saved for the phone dialog, which receives it as requireLogin. The refresh failure path
        // passes true when the last stored login was a phone login.
        requireLogin = loginedAccount;
        LogUtils.d(TAG, "");
        // 账号绑定、手机登录使用手机登录
        if (((bindAccount || loginedAccount) && (LoginHelper.isPhoneLogin() || LoginHelper.isWeChatConfigured()))) {
            startPhoneLogin();
            return;
        }

        // Guest login is used when user auth is disabled or a guest login was asked for. Otherwise
        // the order is phone screen, then channel switch, then channel login. For example,
        // usePhoneLogin and switchUser both true opens the phone screen.
        if (!UserServiceManager.getInstance().isUserAuthEnabled() || guestAuth) {
            guestLogin();
        } else {
            if (usePhoneLogin) {
                startPhoneLogin();
            } else if (switchUser) {
                startChannelSwitch();
            } else {
                channelLogin();
            }
        }
    }

    /**
     * 登录授权，登录结束后可在回调中获取UserInfo结果
     *
     * @param guestAuth     是否游客登录
     * @param bindAccount   是否账号绑定
     * @param switchAccount 是否切换账号
     * @param callback      登录回调
     */
    public static void auth(boolean guestAuth, boolean bindAccount, boolean switchAccount, Callback<UserInfo> callback) {
        // The three flags are overwritten on every call, including calls that are later turned
        // away because a login is already running. The callbacks of the running login read these
        // statics.
        LogUtils.d(TAG, "[auth]" +
                " guestAuth=" + guestAuth +
                ",bindAccount=" + bindAccount +
                ",switchAccount=" + switchAccount);

        LoginManager.guestAuth = guestAuth;
        LoginManager.bindAccount = bindAccount;
        LoginManager.switchAccount = switchAccount;
        requireLogin = false;

        Context context = ZeusSDK.getInstance().getContext();
        // Fails with -4 before anything is stored, so pendingCallback and loginInProgress stay
        // unchanged.
        if (!NetworkUtils.isNetworkAvailable(context) || !NetworkUtils.isNetworkConnected(context)) {
            LogBuffer.appendLog("");

            if (callback != null) {
                callback.onFailed(-4, "");
            }
            return;
        }

        // Fails with -6 when the privacy policy has not been agreed, again without touching the
        // stored callback.
        if (!PrivacyPolicyManager.isPolicyAgreed()) {
            LogBuffer.appendLog("");

            if (callback != null) {
                callback.onFailed(-6,
                        "");
            }
            return;
        }

        // Stored before the in-progress check, so a call made while a login is running replaces
        // the earlier callback. A null callback keeps whatever was stored before.
        if (callback != null) {
            pendingCallback = callback;
        }

        // && binds tighter than ||, so this reads as (guest asked for and not supported) or a
        // login already running.
        if (guestAuth && !LoginHelper.isGuestLoginSupported() || loginInProgress) {
            // A guest login that the channel does not offer fails at once; a login in progress
            // answers the stored callback when it ends.
            if (!loginInProgress && callback != null) {
                // Cleared because it was set to this same callback just above, and this call is
                // being answered now.
                pendingCallback = null;
                callback.onFailed(-1, "not support");
            }
            return;
        }

        // Set only after all the early returns. Every later path must end in success or failure
        // handling for the flag to be cleared again.
        loginInProgress = true;

        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("login");
        AnalyticsManager.getInstance().onLogin(event);

        // Phone login needs user auth to be enabled as well as a phone or WeChat login to be
        // configured.
        boolean usePhoneAuth = UserServiceManager.getInstance().isUserAuthEnabled()
                && (LoginHelper.isPhoneLogin() || LoginHelper.isWeChatConfigured());
        boolean isThirdAccount = true;
        // The third-party result is preferred. Only when it is missing is the default guest result
        // used, and the account is then marked as not third-party.
        AuthResult authInfo = LoginStorage.getThirdLoginResult(context);
        if (authInfo == null) {
            authInfo = LoginStorage.getDefaultLoginResult(context);
            isThirdAccount = false;
        }

        String refreshToken = LoginStorage.getRefreshToken(context);

        // A refresh needs a stored result and refresh token, no switch, and no bind from a default
        // account. One of the listed platform conditions must also hold. For example, binding with
        // only a default result stored goes to dispatchLogin instead.
        if (authInfo != null && !TextUtils.isEmpty(refreshToken)
                && !(bindAccount && !isThirdAccount) && !switchAccount
                && (!UserServiceManager.getInstance().isUserAuthEnabled() || guestAuth || usePhoneAuth
                || "chaos".equals(PayManager.getInstance().getPayPlatform2()) || UserServiceManager.getInstance().isSupportRefreshToken())) {
            refreshToken(refreshToken, authInfo, isThirdAccount, usePhoneAuth);
        } else {
            dispatchLogin(guestAuth, usePhoneAuth, switchAccount, false);
        }
    }

    /**
     * 刷新令牌
     *
     * @param refreshToken 会话令牌
     * @param authInfo     登录会话信息
     * @param thirdAccount 是否第三方账号
     * @param usePhoneAuth 手机登录
     */
    private static void refreshToken(final String refreshToken, final AuthResult authInfo, final boolean thirdAccount,
                                     final boolean usePhoneAuth) {
        // Refresh step inside an auth attempt. On failure it falls back to a full login instead of
        // reporting an error.
        LogUtils.d(TAG, "");
        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("refresh_token");
        AnalyticsManager.getInstance().onLogin(event);

        // Read from storage, where the phone dialog saves LoginType.PHONE after a successful phone
        // login.
        final boolean phoneAuth = LoginType.PHONE.equals(LoginStorage.getAuthType(ZeusSDK.getInstance().getContext()));
        ServerApi.refreshUser(refreshToken, phoneAuth, new Callback<AuthTokenInfo>() {
            @Override
            public void onSuccess(AuthTokenInfo tokenInfo) {
                // The stored AuthResult is updated in place with the new tokens. onLoginSuccess2
                // then saves it back to the matching storage slot.
                authInfo.setRefreshToken(tokenInfo.getRefreshToken());
                authInfo.setToken(tokenInfo.getAccessToken());

                LogUtils.d(TAG, "" + authInfo.toJson());

                LoginEvent event = new LoginEvent();
                event.setUserId(String.valueOf(authInfo.getUserId()));
                event.setEvent("refresh_token_success");
                AnalyticsManager.getInstance().onLogin(event);

                onLoginSuccess2(authInfo, thirdAccount);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtils.w(TAG, "" + errorCode + ",msg=" + errorMsg);
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("refresh_token_failed");
                AnalyticsManager.getInstance().onLogin(event);

                // The fallback uses the static guestAuth and switchAccount flags set by auth. It
                // passes phoneAuth as loginedAccount, so a previous phone user is sent back to the
                // phone screen when that is configured.
                dispatchLogin(guestAuth, usePhoneAuth, switchAccount, phoneAuth);
            }
        });
    }

    /**
     * 处理登录失败
     */
    private static void handleLoginFailure(int errorCode, String errorMsg, String logBuff) {
        // For an offline game with auto auth and no session yet, guest login replaces the failure
        // report. loginInProgress stays true and guestLogin sets it again.
        if (ZeusSDK.getInstance().isOfflineGame()
                && ZeusSDK.getInstance().isSupportAutoAuth()
                && !isAuth()) {
            guestLogin();
            return;
        }
        LogBuffer.appendLog(logBuff);
        notifyLoginFailed(errorCode, errorMsg);
    }

    /**
     * 第三方账号登录认证，认证通过后SDK的用户id才可靠
     *
     * @param userInfo 渠道账号
     */
    private static void thirdPartyLogin(final ChannelUserInfo userInfo) {
        // Verifies the channel account with the SDK server. Only this success path marks the user
        // id as dependable.
        LogUtils.d(TAG, "[开始第三方账号登录认证...] ");

        LoginEvent event = new LoginEvent();
        event.setUserId(userInfo.getChannelUserId());
        event.setEvent("third_login");
        AnalyticsManager.getInstance().onLogin(event);

        LoginManager2.loginThird(ZeusSDK.getInstance().getContext(),
                userInfo.getChannelUserId(), userInfo.getChannelUserName(),
                userInfo.getChannelExtraInfo(),
                new Callback<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authInfo) {
                        LogUtils.d(TAG, "[第三方账号登录认证成功] " + authInfo.toJson());

                        LoginEvent event = new LoginEvent();
                        event.setUserId(userInfo.getChannelUserId());
                        event.setEvent("third_login_success");
                        AnalyticsManager.getInstance().onLogin(event);

                        onLoginSuccess2(authInfo, true);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        String logBuff = "" + errorCode + "，PlatMsg=" + errorMsg + "]";
                        LogUtils.e(TAG, logBuff);

                        LoginEvent event = new LoginEvent();
                        event.setUserId(userInfo.getChannelUserId());
                        event.setEvent("third_login_failed");
                        event.setDetail(logBuff);
                        AnalyticsManager.getInstance().onLogin(event);

                        // 登出后重新进行渠道账号登录
                        if ("".equals(userInfo.getChannelName()) && errorCode == 205) {
                            LoginHelper.logout(new OnLogoutListener() {
                                @Override
                                public void onLogout() {
                                    channelLogin();
                                }
                            });
                        } else {
                            LogBuffer.appendLog(logBuff);
                            notifyLoginFailed(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * 处理认证失败
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    private static void notifyLoginFailed(final int errorCode, final String errorMsg) {
        // Drops any existing login flag, even one from an earlier session, and clears the
        // in-progress guard before the callback is posted.
        auth = false;
        loginInProgress = false;
        clearLoginState();

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pendingCallback != null) {
                    // The original error is placed inside the message under the fixed code 201.
                    // For example, code 500 with message x becomes code=500,msg=x.
                    pendingCallback.onFailed(201,
                            "code=" + errorCode + ",msg=" + errorMsg);
                    pendingCallback = null;
                }
            }
        });

        // Stays null if building the JSON throws, and the analytics event is then sent without
        // detail.
        String detail = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", errorCode);
            jsonObject.put("msg", errorMsg);
            detail = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("login_failed");
        event.setDetail(detail);
        AnalyticsManager.getInstance().onLogin(event);
    }

    /**
     * 刷新token，获取UserInfo后，可获取最新的token
     *
     * @param requestCallback 刷新回调
     */
    public static void refreshSession(final RequestCallback requestCallback) {
        // Public token refresh for a logged-in session. Unlike refreshToken, its failure never
        // starts a new login.
        final Context context = ZeusSDK.getInstance().getContext();
        final String refreshToken = LoginStorage.getRefreshToken(context);

        // Needs a stored refresh token, the auth flag and a live session. Otherwise it answers -1
        // without calling the server.
        if (TextUtils.isEmpty(refreshToken) || !isAuth() || session == null) {
            if (requestCallback != null) {
                requestCallback.onFailed(-1, "is not login");
            }
            return;
        }

        LogUtils.d(TAG, "");
        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("refresh_token");
        AnalyticsManager.getInstance().onLogin(event);

        boolean phoneAuth = LoginType.PHONE.equals(LoginStorage.getAuthType(context));
        ServerApi.refreshUser(refreshToken, phoneAuth, new Callback<AuthTokenInfo>() {
            @Override
            public void onSuccess(AuthTokenInfo tokenInfo) {
                // The live session is updated in place and the token cache is refreshed, so
                // getToken returns the new access token.
                session.setRefreshToken(tokenInfo.getRefreshToken());
                session.setToken(tokenInfo.getAccessToken());

                LogUtils.d(TAG, "" + session.toJson());

                LoginEvent event = new LoginEvent();
                event.setUserId(String.valueOf(session.getUserId()));
                event.setEvent("refresh_token_success");
                AnalyticsManager.getInstance().onLogin(event);

                token = session.getToken();

                // The same slot choice as onLoginSuccess2 keeps stored data consistent. Dependable
                // sessions go to the third-party slot, and every other session goes to the default
                // slot.
                if (dependableUserId) {
                    LoginStorage.saveThirdLoginResult(context, session);
                    LoginStorage.clearDefaultLoginResult(context);
                } else {
                    LoginStorage.saveLoginResult(context, session);
                    LoginStorage.clearThirdLoginResult(context);
                }

                if (requestCallback != null) {
                    requestCallback.onSuccess(token);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtils.w(TAG, "" + errorCode + ",msg=" + errorMsg);
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("refresh_token_failed");
                AnalyticsManager.getInstance().onLogin(event);

                if (requestCallback != null) {
                    // The auth state and session are left unchanged on failure. Only the server's
                    // error code is passed on.
                    requestCallback.onFailed(errorCode, "");
                }
            }
        });
    }

    /**
     * 手机登录
     *
     * @param activity Activity
     */
    public static void phoneLogin(Activity activity) {
        // Marked before the dialog opens, so startPhoneLogin will not launch a second screen. This
        // also lets the resume listener reopen the flow after the app returns to the front.
        phoneLoginShowing = true;

        long presetUserId = 0;
        // When binding from an account whose last login was not by phone, the stored user id is
        // passed on as the preset. Otherwise the preset is 0.
        if (bindAccount && !LoginType.PHONE.equals(LoginStorage.getAuthType(ZeusSDK.getInstance().getContext()))) {
            presetUserId = LoginStorage.getUserId();
        }

        showPhoneLogin(activity, presetUserId);
    }

    /**
     * 显示手机登录
     *
     * @param activity     Activity
     * @param presetUserId 预设用户id
     */
    private static void showPhoneLogin(final Activity activity, long presetUserId) {
        LogUtils.d(TAG, "[开始手机号码登录...] ");
        AnalyticsManager.getInstance().onSdkEvent("phone_login_show");

        // The dialog receives the bind, switch and requireLogin flags that are current when it
        // opens.
        new PhoneLoginDialog(activity, presetUserId, bindAccount, switchAccount, requireLogin, false)
                .setListener(new PhoneLoginDialog.LoginListener() {
                    @Override
                    public void onAccountLogin(AuthResult authInfo) {
                        // Every dialog outcome first clears phoneLoginShowing and finishes the
                        // host activity, then continues its own path.
                        phoneLoginShowing = false;
                        if (activity != null) {
                            activity.finish();
                        }

                        // Saving PHONE here is what later makes refreshToken and refreshSession
                        // refresh as a phone login.
                        LoginStorage.saveAuthType(ZeusSDK.getInstance().getContext(), LoginType.PHONE);
                        AnalyticsManager.getInstance().onSdkEvent("phone_login_success");
                        onLoginSuccess2(authInfo, true);
                    }

                    @Override
                    public void onClose() {
                        phoneLoginShowing = false;
                        if (activity != null) {
                            activity.finish();
                        }

                        LogUtils.w(TAG, "[phone login cancel] ");
                        AnalyticsManager.getInstance().onSdkEvent("phone_login_cancel");

                        // Only binds and switches are answered on close. For a plain login,
                        // closing leaves loginInProgress and pendingCallback as they are.
                        if (bindAccount || switchAccount) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pendingCallback != null) {
                                        pendingCallback.onFailed(switchAccount ? 304 : 303,
                                                switchAccount ? ""
                                                        : "手机号码绑定取消");
                                        pendingCallback = null;
                                    }
                                }
                            });
                            loginInProgress = false;
                        }
                    }

                    @Override
                    public void onGuestLogin() {
                        phoneLoginShowing = false;
                        if (activity != null) {
                            activity.finish();
                        }

                        // Guest login from inside the dialog. guestLogin sets loginInProgress
                        // again and ends in onLoginSuccess2 or notifyLoginFailed.
                        guestLogin();
                    }

                    @Override
                    public void onChannelLogin(ChannelUserInfo userInfo) {
                        phoneLoginShowing = false;
                        if (activity != null) {
                            activity.finish();
                        }

                        // A channel account chosen in the dialog is verified directly, without
                        // storing channelUserId first.
                        thirdPartyLogin(userInfo);
                    }
                }).show();
    }

    /**
     * 使用渠道账号登录
     *
     * @param userInfo  渠道账号
     * @param callback1 登录回调
     */
    public static void loginWithChannel(ChannelUserInfo userInfo, Callback<UserInfo> callback1) {
        // A busy state or a null account returns silently, and the given callback is never called.
        if (loginInProgress || userInfo == null) {
            return;
        }

        loginInProgress = true;

        if (callback1 != null) {
            pendingCallback = callback1;
        }

        // Unlike auth, this skips the network, privacy and refresh checks and goes straight to
        // server verification.
        thirdPartyLogin(userInfo);
    }

    /**
     * 登录成功后初始化授权相关数据
     *
     * @param authInfo     登录会话信息
     * @param thirdAccount 是否第三方账号
     */
    public static void onLoginSuccess2(AuthResult authInfo, final boolean thirdAccount) {
        // Fills the in-memory state before saving the result and running initAfterAuth, so later
        // setup and callbacks see the new user.
        Context context = ZeusSDK.getInstance().getContext();

        auth = true;
        loginInProgress = false;

        session = authInfo;
        dependableUserId = thirdAccount;

        token = authInfo.getToken();
        // A null server id becomes 0, which the lazy getters treat as unset.
        userId = authInfo.getUserId() != null ? authInfo.getUserId() : 0;
        if (authInfo.getExtendInfo() != null) {
            cachedUid = authInfo.getExtendInfo().getAppUserId() != null ? authInfo
                    .getExtendInfo().getAppUserId() : 0;
            extraUserId = authInfo.getExtendInfo().getSdkUserId() != null ? authInfo.getExtendInfo().getSdkUserId() : "";
            headImageUrl = authInfo.getExtendInfo().getHeadImgUrl() != null ? authInfo.getExtendInfo().getHeadImgUrl() : "";
        } else {
            // Without extend info, the app user id falls back to the SDK user id, and the sdk id
            // and avatar are reset to empty strings.
            cachedUid = userId;
            extraUserId = "";
            headImageUrl = "";
        }
        if (!TextUtils.isEmpty(authInfo.getNickName())) {
            userName = authInfo.getNickName();
        } else {
            userName = authInfo.getUserName();
        }

        // Exactly one slot is kept and the other is cleared. auth prefers the third-party slot, so
        // a stale third-party result would override a new guest login.
        if (thirdAccount) {
            LoginStorage.saveThirdLoginResult(context, authInfo);
            LoginStorage.clearDefaultLoginResult(context);
        } else {
            LoginStorage.saveLoginResult(context, authInfo);
            LoginStorage.clearThirdLoginResult(context);
        }

        initAfterAuth();

        final UserInfo userInfo = new UserInfo();
        // The caller receives the app user id, not userId. For example, app user id 123 with SDK
        // id 45 gives 123, and with no extend info it gives 45.
        userInfo.setUserId(String.valueOf(cachedUid));
        userInfo.setUserName(userName);
        userInfo.setToken(token);
        userInfo.setDependableUserId(dependableUserId);
        // Computed through getChannelUserId, so the channel id or the sdk user id is chosen by
        // that method's conditions.
        userInfo.setChannelUserId(getChannelUserId());
        userInfo.setHeadImageUrl(headImageUrl);

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(userInfo);
                    pendingCallback = null;
                }
                // Shown after the callback on the main thread. It runs even when no callback was
                // stored.
                AccessKeyGuard.showAccessKeyDialog(ZeusPlatform.getInstance().getActivity());
            }
        });

        LoginEvent event = new LoginEvent();
        event.setUserId(String.valueOf(userId));
        event.setEvent("login_success");
        try {
            // The event detail is the session JSON, encoded as UTF-8, then Base64, then passed
            // through encryptKey1. If any step throws, the event is sent without detail.
            event.setDetail(ZeusStringCrypto.encryptKey1(Base64Utils.encode(authInfo.toJson().getBytes("UTF-8"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsManager.getInstance().onLogin(event);

        // The privilege check runs last, after the session, storage and analytics steps above.
        PrivilegeLauncher.checkPrivilegeLaunch();
    }

    /**
     * 获取Token，优先返回登录时返回的token，否则使用默认的token
     *
     * @param context 上下文
     */
    public static String getToken(Context context) {
        // The token from the last login or refresh is preferred. When it is missing, LoginManager2
        // supplies a token.
        if (!TextUtils.isEmpty(token)) {
            return token;
        }

        return LoginManager2.getToken(context);
    }
}
