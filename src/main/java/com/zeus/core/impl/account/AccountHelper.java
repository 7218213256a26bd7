/*
 * Static entry points for switching and deleting the signed-in account, used by the account
 * dialogs in this package. showAccountSwitch stores a one-shot login listener and a restart flag
 * in static fields. It then either shows the switch confirmation dialog, for auto login, or calls
 * switchAccount directly, and switchAccount reports the result to that listener and clears it.
 * showAccountDestroy opens the destroy dialog, whose second confirmation calls destroyAccount.
 * destroyAccount gathers login, device and user details, encrypts them as JSON and sends them to
 * the server, then clears app data and restarts the app on success.
 */
package com.zeus.core.impl.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.auth.LoginRequest;
import com.zeus.core.impl.auth.LoginType;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.crypto.ZeusStringCrypto;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.login3.LoginStorage;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ui.dialog.LoadingDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

public abstract class AccountHelper {

    private static final String TAG = "com.zeus.core.impl.account.AccountHelper";
    /**
     * Gets the result of the next switch only: each callback path sets it to null after use.
     * showAccountSwitch keeps the previous listener when it is passed null.
     */
    private static OnLoginListener loginListener;
    /**
     * Set on every showAccountSwitch call and read only when a switch succeeds, to decide whether
     * to offer a restart.
     */
    private static boolean restartAfterSwitch;

    public static void switchAccount(final Activity activity) {
        // The uid is taken before switching so the returned user can be compared against it.
        final long uid = LoginManager.getCachedUid();
        LogUtils.d(TAG, "[start switch account] " + uid);
        LoginManager.switchAccount(new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                LogUtils.d(TAG, "[switch account success] " + result);
                // A result with the same user id counts as no change and goes to onLoginFailed
                // with code 304, the same code the failure path below uses.
                if (result.getUserId().equals(String.valueOf(uid))) {
                    ToastUtils.showToast("账号未更换");
                    if (loginListener != null) {
                        loginListener.onLoginFailed(304, "账号未更换");
                        loginListener = null;
                    }
                } else {
                    ToastUtils.showToast("账号切换成功");
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(result);
                        loginListener = null;
                    }
                    // When enabled, the restart dialog is posted to the main thread after a delay
                    // of 200, with its tips text read by resource name.
                    if (restartAfterSwitch) {
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                new AccountRestartDialog(activity)
                                        .setTips(activity.getString(activity.getResources().getIdentifier("zeus_account_switch_restart_tips", "string", activity.getPackageName())))
                                        .show();
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                LogUtils.e(TAG, "[switch account failed] code=" + code + ",msg=" + message);
                ToastUtils.showToast(message);
                if (loginListener != null) {
                    loginListener.onLoginFailed(304, message);
                    loginListener = null;
                }
            }
        });
    }

    public static void showAccountDestroy(final Activity activity) {
        LogUtils.d(TAG, "[accountDestroy] ");
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread. A null activity is ignored, and a session that is
                // not authenticated only gets a toast.
                if (activity != null) {
                    if (LoginManager.isAuth()) {
                        new AccountDestroyDialog(activity).show();
                    } else {
                        ToastUtils.showToast("账号未登录");
                    }
                }
            }
        });
    }

    public static void destroyAccount(final Activity activity) {
        final Context context = ZeusSDK.getInstance().getContext();
        // Nothing happens when not authenticated. In the request path, the loading dialog is
        // dismissed from the server callbacks.
        if (LoginManager.isAuth()) {
            final LoadingDialog loadingDialog = new LoadingDialog(activity, "正在注销...");
            loadingDialog.show();

            final LoginType loginType = LoginStorage.getAuthType(context);
            String loginTypeStr = null;
            // The login type becomes a server code: PHONE 1, AUTO 2, THIRD 3. Any other type
            // leaves it null, which fails the check before the request, so nothing is sent.
            if (loginType == LoginType.PHONE) {
                loginTypeStr = "1";
            } else if (loginType == LoginType.AUTO) {
                loginTypeStr = "2";
            } else if (loginType == LoginType.THIRD) {
                loginTypeStr = "3";
            }

            // 设备信息
            LoginRequest loginRequest = null;
            // Stored login data is read only for AUTO and THIRD. For PHONE, loginRequest stays
            // null, so the device id and third platform both take their fallbacks.
            if (loginType == LoginType.AUTO) {
                loginRequest = LoginStorage.getDefaultLoginData(context);
            } else if (loginType == LoginType.THIRD) {
                loginRequest = LoginStorage.getThirdLoginData(context);
            }

            // 设备ID
            String deviceId;
            if (loginRequest == null || TextUtils.isEmpty(loginRequest.getDeviceId())) {
                deviceId = UUIDUtils.getUUID(context);
            } else {
                deviceId = loginRequest.getDeviceId();
            }

            // 用户ID
            String userId = String.valueOf(LoginManager.getCachedUid());

            // 手机号
            AuthResult authResult = LoginManager.getSession();
            String phoneNumber = "";
            // The phone number is the session phone. If that is empty, it is a user name of
            // exactly 11 characters that NumberUtils accepts as a number. Otherwise it stays
            // empty, so an 11-digit name is used and a 10-digit one is not.
            if (authResult != null) {
                if (!TextUtils.isEmpty(authResult.getPhone())) {
                    phoneNumber = authResult.getPhone();
                } else {
                    if (!TextUtils.isEmpty(authResult.getUserName())
                            && NumberUtils.isNumber(authResult.getUserName())
                            && authResult.getUserName().length() == 11) {
                        phoneNumber = authResult.getUserName();
                    }
                }
            }

            // 第三方ID
            String thirdId = LoginManager.getChannelUserId();

            // 第三方平台
            String thirdType;
            // Without a stored third platform, the pay platform name is used, and "huaweihms" is
            // sent as "huawei".
            if (loginRequest == null || TextUtils.isEmpty(loginRequest.getThirdPlat())) {
                thirdType = PlatformParams.getPayPlatform();
                if ("huaweihms".equals(thirdType)) {
                    thirdType = "huawei";
                }
            } else {
                thirdType = loginRequest.getThirdPlat();
            }

            String appKey = ZeusSDK.getInstance().getAppKey();

            // userId cannot be empty, since String.valueOf of a long always gives digits, so this
            // check depends on the login type code and the device id.
            if (!TextUtils.isEmpty(loginTypeStr) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(userId)) {
                final JSONObject data = new JSONObject();
                data.put("appKey", appKey);
                data.put("type", loginTypeStr);
                data.put("deviceId", deviceId);
                data.put("userId", userId);
                data.put("thirdId", thirdId);
                data.put("thirdPlat", thirdType);
                data.put("phoneNumber", phoneNumber);
                LogUtils.d(TAG, "[account destroy] " + data);

                // The JSON is passed to ServerApi.destroyAccount only in encrypted form, as the
                // string from encryptKey0.
                String checksum = ZeusStringCrypto.encryptKey0(data.toString());
                LogUtils.d(TAG, "[account destroy checksum] " + checksum);
                AnalyticsManager.getInstance().onSdkEvent("account_destroy_request");
                ServerApi.destroyAccount(checksum, new RequestCallback() {
                    @Override
                    public void onFailed(int code, final String msg) {
                        // The failure callback posts the dialog dismissal and the failure toast to
                        // the main thread.
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtils.showToast("注销失败！");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String response) {
                        AnalyticsManager.getInstance().onSdkEvent("account_destroy_success");
                        // App data is cleared first. The dismissal and toast are then posted, and
                        // the restart is posted after a delay of 1000.
                        AppUtils.clearAppData(context);
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtils.showToast("注销成功！");
                            }
                        });

                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.restartApp(activity);
                            }
                        }, 1000);
                    }
                });
            }

        }
    }

    /**
     * A null activity falls back to the platform activity. If that is also null, no dialog is
     * shown and no switch starts, but the new listener and restart flag stay stored for a later
     * call.
     */
    public static void showAccountSwitch(final Activity activity, final boolean restart, OnLoginListener listener) {
        LogUtils.d(TAG, "[showAccountSwitch] ");
        if (listener != null) {
            loginListener = listener;
        }
        restartAfterSwitch = restart;

        final Activity targetActivity;
        if (activity == null) {
            targetActivity = ZeusPlatform.getInstance().getActivity();
        } else {
            targetActivity = activity;
        }
        if (targetActivity != null) {
            LoginType loginType = LoginStorage.getAuthType(targetActivity);
            // 自动登录时先弹窗确认，其他方式直接切换账号
            if (loginType == LoginType.AUTO) {
                // The dialog's continue button calls switchAccount with its own activity, so the
                // listener and flag stored above still apply.
                new AccountSwitchDialog(targetActivity).show();
                return;
            }

            switchAccount(targetActivity);
        }
    }

}
