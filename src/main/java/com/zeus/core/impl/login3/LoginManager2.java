/*
 * Logs the device in to the server either as a guest or with third-party account details, and
 * keeps the session token in a static cache. Both public entry points first check that the network
 * is available, that it is connected and that an app key is set. They then build or reuse a
 * LoginRequest and pass it to requestLogin, which adds signing, app key, channel and platform
 * fields, serialises and encrypts the request, and calls ServerApi.userLogin. On success the
 * token, refresh token, login type and the request itself are written through LoginStorage, so
 * later guest logins reuse the saved request. Every failure goes to the caller's Callback, which
 * may be null.
 */
package com.zeus.core.impl.login3;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.auth.LoginRequest;
import com.zeus.core.impl.auth.LoginType;
import com.zeus.core.impl.auth.ThirdPartyInfo;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.crypto.ZeusStringCrypto;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

public abstract class LoginManager2 {

    private static final String TAG = "com.zeus.core.impl.login3.LoginManager2";
    /**
     * In-memory copy of the current token, set by a successful login or loaded lazily in getToken;
     * null and empty both count as not loaded.
     */
    private static String token;

    /**
     * 获取Token
     */
    public static String getToken(Context context) {
        // Storage is read only while the cache is null or empty. LoginStorage.getToken returns ""
        // when nothing is saved, so the read repeats on every call until a login stores a token.
        if (TextUtils.isEmpty(token)) {
            token = LoginStorage.getToken(context);
        }
        return token;
    }

    /**
     * 游客登录服务器
     */
    public static void loginGuest(Context context, Callback callback) {

        // Each guard returns before any request is built. Network problems report -4 and a missing
        // app key reports 204.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.e(TAG, "[游客登录服务器认证失败] 网络不可用");
            if (callback != null) {
                callback.onFailed(-4, "[游客登录服务器认证失败] 网络不可用");
            }
            return;
        }

        // The connection check is separate from the availability check, and failing it gives the
        // same code -4 with a different message.
        if (!NetworkUtils.isNetworkConnected(context)) {
            LogUtils.e(TAG, "[游客登录服务器认证失败] 网络未连接");
            if (callback != null) {
                callback.onFailed(-4, "[游客登录服务器认证失败] 网络未连接");
            }
            return;
        }

        // Only the main app key is checked here. A missing main key stops the login even when
        // requestLogin would have used the alternate key.
        if (TextUtils.isEmpty(PlatformParams.getAppKey())) {
            LogUtils.e(TAG, "[游客登录服务器认证失败] app key is null");
            if (callback != null) {
                callback.onFailed(204, "[游客登录服务器认证失败] app key is null");
            }
            return;
        }

        // The guest request saved after the last successful login is reused, so its device id and
        // fields stay the same. A new one is built only when nothing is saved or the saved JSON
        // fails to parse.
        LoginRequest loginRequest = LoginStorage.getDefaultLoginData(context);
        if (loginRequest == null) {
            // 没有
            loginRequest = createGuestLoginData(context);
        }

        requestLogin(context, loginRequest, callback);
    }

    private static LoginRequest createGuestLoginData(Context context) {
        // AUTO is the type requestLogin checks to store this request in the default slot, which
        // lets the next loginGuest find it.
        LoginRequest loginRequest = new LoginRequest(LoginType.AUTO);
        loginRequest.setDeviceId(UUIDUtils.getUUID(context));
        loginRequest.setUserName("");
        return loginRequest;
    }

    /**
     * 携带第三方登录信息登录服务器
     *
     * @param context     上下文
     * @param openId      第三方用户ID
     * @param accessToken 第三方用户AccessToken
     * @param callback    服务器回调
     */
    public static void loginThird(Context context, String openId, String accessToken, String extraInfo, final Callback callback) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.e(TAG, "[第三方登录服务器认证失败] 网络不可用");
            if (callback != null) {
                callback.onFailed(-4, "[第三方登录服务器认证失败] 网络不可用");
            }
            return;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            LogUtils.e(TAG, "[第三方登录服务器认证失败] 网络未连接");
            if (callback != null) {
                callback.onFailed(-4, "[第三方登录服务器认证失败] 网络未连接");
            }
            return;
        }

        if (TextUtils.isEmpty(PlatformParams.getAppKey())) {
            LogUtils.e(TAG, "[第三方登录服务器认证失败] app key is null");
            if (callback != null) {
                callback.onFailed(204, "[第三方登录服务器认证失败] app key is null");
            }
            return;
        }

        // Either value is enough to pass. For example, an empty openId with a non-empty extraInfo
        // passes, and only both empty fails with 202.
        if (TextUtils.isEmpty(openId) && TextUtils.isEmpty(extraInfo)) {
            LogUtils.e(TAG, "[第三方登录服务器认证失败] 第三方用户ID");
            if (callback != null) {
                callback.onFailed(202, "[第三方登录服务器认证失败] 第三方用户ID");
            }
            return;
        }

        // accessToken is not checked and may be null or empty.
        ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo(openId, accessToken);
        LoginRequest loginRequest = createThirdLoginData(context, thirdPartyInfo, extraInfo);

        // A null request gets the same code 202 as the missing-id check above.
        if (loginRequest != null) {
            requestLogin(context, loginRequest, callback);
        } else {
            LogUtils.e(TAG, "[第三方登录服务器认证失败] 第三方用户信息为空");
            if (callback != null) {
                callback.onFailed(202, "[第三方登录服务器认证失败] 第三方用户信息为空");
            }
        }
    }

    /**
     * 通过第三方用户信息创建
     */
    private static LoginRequest createThirdLoginData(Context context, ThirdPartyInfo thirdPartyInfo, String extraInfo) {
        // && binds tighter than ||, so this returns null when the info is null, or when both the
        // third id and extraInfo are empty.
        if (thirdPartyInfo == null ||
                TextUtils.isEmpty(thirdPartyInfo.getThirdId()) &&
                        TextUtils.isEmpty(extraInfo)) {
            return null;
        }
        LoginRequest loginRequest = new LoginRequest(LoginType.THIRD);
        loginRequest.setDeviceId(UUIDUtils.getUUID(context));
        loginRequest.setUserName("");
        loginRequest.setThirdPartyInfo(thirdPartyInfo);
        loginRequest.setExtension(extraInfo);
        return loginRequest;
    }

    /**
     * Fills in the shared request fields, sends the request, and on success persists the session.
     * The request object is changed in place before it is serialised, and the same object is saved
     * on success, so the stored copy includes the sign, app key and channel used here.
     */
    private static void requestLogin(final Context context, final LoginRequest loginRequest, final Callback callback) {

        LogUtils.d(TAG, "[登录类型] " + loginRequest.getType());

        // 签名
        loginRequest.setAppSign(AppUtils.getSign(context));
        // 检查替换渠道号
        // 马甲号
        String mjbAppKey = PlatformParams.getMjbAppKey();
        // The alternate key and channel are used only when the key is non-empty and the
        // new-account flag is true. For example, a set key with the flag false still sends the
        // main key and channel.
        boolean mjbNewAccount = PlatformParams.isMjbNewAccount();
        if (!TextUtils.isEmpty(mjbAppKey) && mjbNewAccount) {
            loginRequest.setAppKey(mjbAppKey);                      // 马甲appKey
            loginRequest.setChannelId(PlatformParams.getMjbChannelId());
        } else {
            loginRequest.setAppKey(PlatformParams.getAppKey());     // 主包appKey
            loginRequest.setChannelId(PlatformParams.getChannel());
        }

        String payPlatform = PlatformParams.getPayPlatform();
        // Exactly one pay-platform name is rewritten to a shorter form. Every other value,
        // including null, is sent unchanged.
        loginRequest.setThirdPlat("huaweihms".equals(payPlatform) ? "huawei" : payPlatform);

        String loginStr = loginRequest.toJson();
        // An empty serialisation fails with 201 and no network call is made.
        if (TextUtils.isEmpty(loginStr)) {
            if (callback != null) {
                callback.onFailed(201, "登录请求信息为空");
            }
            return;
        }
        LogUtils.d(TAG, "[login] length " + loginStr.length());
        // Only lengths are logged, never the request or its encrypted form.
        String checksum = ZeusStringCrypto.encryptKey0(loginStr);
        LogUtils.d(TAG, "[checksum] length " + (checksum == null ? 0 : checksum.length()));
        ServerApi.userLogin(checksum, new Callback() {
            @Override
            public void onSuccess(Object data) {
                // The cast assumes ServerApi.userLogin delivers an AuthResult on success.
                AuthResult authResult = (AuthResult) data;
                // The cache is set even when the token is empty, but saveToken skips empty values.
                // In that case the next getToken falls back to whatever token was stored earlier.
                token = authResult.getToken();
                LoginStorage.saveToken(context, authResult.getToken());
                LoginStorage.saveRefreshToken(context, authResult.getRefreshToken());
                // The auth type is written with the SDK's own context rather than the context
                // passed in.
                LoginStorage.saveAuthType(ZeusSDK.getInstance().getContext(), loginRequest.getType());
                // AUTO requests go to the default slot and every other type goes to the
                // third-party slot. The default slot is the one loginGuest reads back.
                if (loginRequest.getType() == LoginType.AUTO) {
                    // 游客登录
                    LoginStorage.saveDefaultLoginData(context, loginRequest);
                } else {
                    // 第三方用户登录
                    LoginStorage.saveThirdLoginData(context, loginRequest);
                }
                if (callback != null) {
                    callback.onSuccess(authResult);
                }
            }

            @Override
            public void onFailed(int errCode, String msg) {
                // Server errors are passed on with their code and message unchanged.
                if (callback != null) {
                    callback.onFailed(errCode, msg);
                }
            }
        });
    }

}
