/*
 * Validates phone-login input on the calling thread, then calls ServerApi to request an SMS code,
 * log in by SMS code or password, or reset a password. Each entry point checks its fields in a
 * fixed order, reports the first failure to the callback with code 201 and returns before any
 * network work. Login and reset build a JSON body, pass its text through
 * ZeusStringCrypto.encryptKey0 and send the result, while the SMS request encrypts only the phone.
 * Server callbacks are re-posted through ZeusSDK.runOnMainThread before the caller's listener,
 * which may be null, is invoked.
 */
package com.zeus.core.impl.login2;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.R.DigestUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.crypto.ZeusStringCrypto;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhoneLogin {

    private static final String TAG = "com.zeus.core.impl.login2.PhoneLogin";

    /**
     * Validation failures reach the listener synchronously, before this method returns and on the
     * caller's thread; only the offline check also shows a toast.
     */
    public static void sendSmsCode(String phone, Callback listener_) {
        if (TextUtils.isEmpty(phone)) {
            if (listener_ != null) {
                listener_.onFailed(201, "请填写手机号码");
            }
            return;
        }
        // matches() needs the whole string to match, so this accepts exactly 11 ASCII digits:
        // 13800138000 passes, while 1380013800 (10 digits) or 1380013800a fails.
        if (!Pattern.compile("[0-9]+").matcher(phone).matches() || phone.length() != 11) {
            if (listener_ != null) {
                listener_.onFailed(201, "手机号码不正确");
            }
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            ToastUtils.showToast("网络异常，请检查网络连接");
            if (listener_ != null) {
                listener_.onFailed(201, "网络异常，请检查网络连接");
            }
            return;
        }
        LogUtils.d(TAG, "[start get sms verify code] " + phone);
        AnalyticsManager.getInstance().onSdkEvent("phone_login_get_code_request");
        // Copied into a final local so the anonymous callbacks below can capture it.
        final Callback listener = listener_;
        // Only the encrypted phone is sent, and the server's result string is handed to the
        // listener unchanged.
        ServerApi.getPhoneCode(ZeusStringCrypto.encryptKey0(phone), new Callback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtils.e(TAG, "[get sms verify code failed] code=" + code + ",msg=" + msg);
                AnalyticsManager.getInstance().onSdkEvent("phone_login_get_code_failed");
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("获取验证码失败");
                        if (listener != null) {
                            // The server's failure code is replaced by 201 and only its message is
                            // kept, so callers see one code for local and remote failures here.
                            listener.onFailed(201, msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "[get sms verify code success] " + result);
                AnalyticsManager.getInstance().onSdkEvent("phone_login_get_code_success");
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("验证码已发送");
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * isPwdLogin picks the credential that is checked and sent: pwd when true (code and userId
     * ignored), code plus userId when false (pwd ignored). Credential checks run before the phone
     * format check, so an empty password with phone 123 reports the password message, not the
     * phone one.
     */
    public static void phoneLogin(String phone, String code, long userId, boolean isPwdLogin, String pwd, Callback listener_) {
        if (TextUtils.isEmpty(phone)) {
            if (listener_ != null) {
                listener_.onFailed(201, "请填写手机号码");
            }
            return;
        }
        if (isPwdLogin) {
            if (TextUtils.isEmpty(pwd)) {
                if (listener_ != null) {
                    listener_.onFailed(201, "请填写密码");
                }
                return;
            }
            // The password rule applies only on the password path; the SMS code is checked only
            // for emptiness.
            if (!isValidPassword(pwd)) {
                if (listener_ != null) {
                    listener_.onFailed(201, "密码格式错误，要求密码长度8~16位，必须包含数字、字母和符号");
                }
                return;
            }
        } else {
            if (TextUtils.isEmpty(code)) {
                if (listener_ != null) {
                    listener_.onFailed(201, "请填写短信验证码");
                }
                return;
            }
        }
        if (!Pattern.compile("[0-9]+").matcher(phone).matches() || phone.length() != 11) {
            if (listener_ != null) {
                listener_.onFailed(201, "手机号码不正确");
            }
            return;
        }
        Context context = ZeusSDK.getInstance().getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast("网络异常，请检查网络连接");
            if (listener_ != null) {
                listener_.onFailed(201, "网络异常，请检查网络连接");
            }
            return;
        }
        // A JSONException thrown while building the body is only printed, and no listener callback
        // follows it.
        try {
            JSONObject json = new JSONObject();
            String appKey = PlatformParams.getMjbAppKey();
            boolean isNewUser = PlatformParams.isMjbNewAccount();
            // the platform app key only applies when it is set and the flag is on
            if (!TextUtils.isEmpty(appKey) && isNewUser) {
                json.put("appKey", appKey);
            } else {
                json.put("appKey", ZeusSDK.getInstance().getAppKey());
            }
            json.put("deviceId", UUIDUtils.getUUID(context));
            json.put("thirdId", phone);
            if (isPwdLogin) {
                // The password enters the body only as DigestUtils.md5(pwd); the type value tells
                // the server which credential layout the body carries.
                json.put("password", DigestUtils.md5(pwd));
                json.put("type", "PHONE_PWD");
            } else {
                // SMS login nests the captcha and the caller's userId, giving a body like
                // {"extension":{"captcha":"123456","userId":0},"type":"SMS",...}.
                JSONObject extension = new JSONObject();
                extension.put("captcha", code);
                extension.put("userId", userId);
                json.put("extension", extension);
                json.put("type", "SMS");
            }
            LogUtils.d(TAG, "[phone login] " + phone);
            // The variable named checksum holds the encrypted JSON text, and it is the only value
            // passed to ServerApi.
            String checksum = ZeusStringCrypto.encryptKey0(json.toString());
            LogUtils.d(TAG, "[checksum] " + checksum);
            AnalyticsManager.getInstance().onSdkEvent("phone_login_request");
            final Callback listener = listener_;
            // Captured for onSuccess, which writes the phone into the AuthResult before handing it
            // on.
            final String loginPhone = phone;
            ServerApi.phoneLogin(checksum, new Callback<AuthResult>() {
                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.e(TAG, "[phone login failed] code=" + code + ",msg=" + msg);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Unlike sendSmsCode, the server's own code is passed through
                                // here.
                                listener.onFailed(code, msg);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final AuthResult authResult) {
                    // Set before the post, so the listener receives the AuthResult with the phone
                    // already filled in.
                    authResult.setPhone(loginPhone);
                    LogUtils.d(TAG, "[phone login success] " + authResult);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(authResult);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone, SMS code and new password are all required and checked in that order, followed by the
     * password rule, phone format and network, each failing through the listener with 201.
     */
    public static void updatePassword(String phone, String code, String pwd, Callback listener_) {
        if (TextUtils.isEmpty(phone)) {
            if (listener_ != null) {
                listener_.onFailed(201, "请填写手机号码");
            }
            return;
        }
        if (TextUtils.isEmpty(code)) {
            if (listener_ != null) {
                listener_.onFailed(201, "请填写短信验证码");
            }
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            if (listener_ != null) {
                listener_.onFailed(201, "请填写密码");
            }
            return;
        }
        if (!isValidPassword(pwd)) {
            if (listener_ != null) {
                listener_.onFailed(201, "密码格式错误，要求密码长度8~16位，必须包含数字、字母和符号");
            }
            return;
        }
        if (!Pattern.compile("[0-9]+").matcher(phone).matches() || phone.length() != 11) {
            if (listener_ != null) {
                listener_.onFailed(201, "手机号码不正确");
            }
            return;
        }
        Context context = ZeusSDK.getInstance().getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast("网络异常，请检查网络连接");
            if (listener_ != null) {
                listener_.onFailed(201, "网络异常，请检查网络连接");
            }
            return;
        }
        try {
            JSONObject json = new JSONObject();
            String appKey = PlatformParams.getMjbAppKey();
            boolean isNewUser = PlatformParams.isMjbNewAccount();
            if (!TextUtils.isEmpty(appKey) && isNewUser) {
                json.put("appKey", appKey);
            } else {
                json.put("appKey", ZeusSDK.getInstance().getAppKey());
            }
            json.put("deviceId", UUIDUtils.getUUID(context));
            // Unlike SMS login, the extension holds only the captcha, no userId is sent and the
            // body has no type field.
            JSONObject extension = new JSONObject();
            extension.put("captcha", code);
            json.put("extension", extension);
            json.put("thirdId", phone);
            json.put("password", DigestUtils.md5(pwd));
            LogUtils.d(TAG, "[update pwd] " + phone);
            String checksum = ZeusStringCrypto.encryptKey0(json.toString());
            LogUtils.d(TAG, "[checksum] " + checksum);
            final Callback listener = listener_;
            // As in login, server failure codes and messages reach the listener unchanged, on the
            // main thread.
            ServerApi.updatePassword(checksum, new Callback<String>() {
                @Override
                public void onFailed(final int code, final String msg) {
                    LogUtils.e(TAG, "[update pwd failed] code=" + code + ",msg=" + msg);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(code, msg);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final String result) {
                    LogUtils.d(TAG, "[update pwd success] " + result);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so callers can pre-check input with the same rule the login and reset paths apply.
     * The allowed class admits only ASCII letters, digits and the listed symbols, so spaces or
     * non-ASCII characters fail. For example abc12345! (9 chars) passes, abcd1234 fails for
     * lacking a symbol and a1! fails on length.
     */
    public static boolean isValidPassword(String password) {
        // Also covers null, which Pattern.matcher would not accept.
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // 8 to 16 characters with at least one letter, one digit and one symbol
        String regEx = "^(?=.*[A-Za-z])(?=.*\\d)(?=.*[\\^`!@#\\$%&*\\(\\)_\\-+=\\{\\}\\[\\];':\",./\\\\<>?~|])[A-Za-z0-9\\^`!@#\\$%&*\\(\\)_\\-+=\\{\\}\\[\\];':\",./\\\\<>?~|]{8,16}$";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(password).matches();
    }
}
