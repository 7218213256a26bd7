/*
 * Persists login state in the "user_pref" SharedPreferences file: token, refresh token, last login
 * type, the last guest and third-party login requests, and guest and third-party AuthResult JSON.
 * Each writer returns quietly on a null context and uses apply(), so the disk write is
 * asynchronous while reads in the same process already see the new value. Readers return null, or
 * "" for the tokens, when the context is null, the key is missing or empty, or JSON parsing
 * throws. getLastLoginResult prefers the third-party result over the guest one, and getUserId
 * builds on it using the SDK's context.
 */
package com.zeus.core.impl.login3;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.auth.AuthExtraInfo;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.auth.LoginRequest;
import com.zeus.core.impl.auth.LoginType;
import com.zeus.log.api.LogUtils;

// 认证结果保存
public abstract class LoginStorage {

    private static final String TAG = "com.zeus.core.impl.login3.LoginStorage";

    /**
     * These two keys hold AuthResult JSON. Clearing them writes "", which the readers treat as
     * nothing saved.
     */
    private static final String KEY_USER_DEFAULT_LOGIN_RESULT = "user_default_login_result";
    private static final String KEY_USER_THIRD_LOGIN_RESULT = "user_third_login_result";

    /**
     * Written only by clearDefaultLoginResult, which blanks it together with the guest result.
     */
    private static final String KEY_USER_DEFAULT_BIND_PLAT = "user_default";

    /**
     * These two keys hold LoginRequest JSON, saved by LoginManager2 after a successful login and
     * read back to repeat it.
     */
    private static final String KEY_LOGIN_DATA_DEFAULT = "login_data_default";
    private static final String KEY_LOGIN_DATA_THIRD = "login_data_third";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static final String KEY_AUTH_TYPE = "auth_type";

    /**
     * Reads back the type stored by saveAuthType and returns null when the context is null or
     * nothing is saved. Enum.valueOf throws IllegalArgumentException if the stored text matches no
     * LoginType constant.
     */
    public static LoginType getAuthType(Context context) {

        LoginType loginType = null;
        if (context == null) {
            return loginType;
        }

        String result = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString(KEY_AUTH_TYPE, "");
        if (!TextUtils.isEmpty(result)) {
            loginType = Enum.valueOf(LoginType.class, result);
        }
        return loginType;
    }

    /**
     * Stores the type as text through String.valueOf; getAuthType turns it back with Enum.valueOf,
     * so the two forms must stay matching.
     */
    public static void saveAuthType(Context context, LoginType loginType) {
        if (context == null || loginType == null) {
            return;
        }

        context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
                .edit().putString(KEY_AUTH_TYPE, String.valueOf(loginType))
                .apply();
    }

    // 保存登录结果
    public static void saveLoginResult(Context context, AuthResult authResult) {
        // Also refreshes both token keys. Each token is skipped on its own if it is empty, because
        // of the guards in saveToken and saveRefreshToken.
        if (context == null || authResult == null) {
            return;
        }

        // The result JSON below is stored only if it is non-empty, but the tokens are written
        // regardless.
        saveToken(context, authResult.getToken());
        saveRefreshToken(context, authResult.getRefreshToken());
        String result = authResult.toJson();
        if (!TextUtils.isEmpty(result)) {
            context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
                    .edit().putString(KEY_USER_DEFAULT_LOGIN_RESULT, result)
                    .apply();
        }
    }

    // 保存第三方登录结果
    public static void saveThirdLoginResult(Context context, AuthResult authResult) {
        // Same steps as saveLoginResult but into the third-party slot. getLastLoginResult checks
        // this slot first, so a result saved here takes precedence over the guest one.
        if (context == null || authResult == null) {
            return;
        }

        saveToken(context, authResult.getToken());
        saveRefreshToken(context, authResult.getRefreshToken());
        String result = authResult.toJson();
        if (!TextUtils.isEmpty(result)) {
            context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
                    .edit().putString(KEY_USER_THIRD_LOGIN_RESULT, result)
                    .apply();
        }
    }

    // 保存登录数据
    public static void saveDefaultLoginData(Context context, LoginRequest loginRequest) {
        // Only a null JSON is skipped. An empty string would be stored and later read back as
        // nothing saved.
        if (context == null) {
            return;
        }

        String result = loginRequest.toJson();
        if (result != null) {
            context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
                    .edit().putString(KEY_LOGIN_DATA_DEFAULT, result)
                    .apply();
        }
    }

    // 保存登录数据
    public static void saveThirdLoginData(Context context, LoginRequest loginRequest) {
        if (context == null) {
            return;
        }

        String result = loginRequest.toJson();
        if (result != null) {
            context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
                    .edit().putString(KEY_LOGIN_DATA_THIRD, result)
                    .apply();
        }
    }

    /**
     * Returns null when nothing is saved or parsing fails; the exception is only printed. A null
     * here makes LoginManager2.loginGuest build a fresh guest request.
     */
    public static LoginRequest getDefaultLoginData(Context context) {
        if (context == null) {
            return null;
        }
        LoginRequest result = null;
        String data = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString(KEY_LOGIN_DATA_DEFAULT, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                result = LoginRequest.fromJson(JSON.parseObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static LoginRequest getThirdLoginData(Context context) {
        if (context == null) {
            return null;
        }
        LoginRequest result = null;
        String data = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString(KEY_LOGIN_DATA_THIRD, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                result = LoginRequest.fromJson(JSON.parseObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 获取最后一次登录结果
    public static AuthResult getLastLoginResult(Context context) {
        // Falls back to the guest result when the third-party slot is missing, cleared to "" or
        // unparsable.
        AuthResult authResult = getThirdLoginResult(context);
        if (null == authResult) {
            authResult = getDefaultLoginResult(context);
        }

        return authResult;
    }

    // 获取默认登录结果
    public static AuthResult getDefaultLoginResult(Context context) {
        if (context == null) {
            return null;
        }
        AuthResult result = null;
        String data = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString(KEY_USER_DEFAULT_LOGIN_RESULT, "");
        // Logs only whether data exists, not its content.
        LogUtils.d(TAG, "[saved's auto login user] " + !TextUtils.isEmpty(data));
        if (!TextUtils.isEmpty(data)) {
            try {
                result = AuthResult.fromJson(JSON.parseObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 获取第三方登录结果
    public static AuthResult getThirdLoginResult(Context context) {
        if (context == null) {
            return null;
        }
        AuthResult result = null;
        String data = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString(KEY_USER_THIRD_LOGIN_RESULT, "");
        LogUtils.d(TAG, "[saved's third login user] " + !TextUtils.isEmpty(data));
        if (!TextUtils.isEmpty(data)) {
            try {
                result = AuthResult.fromJson(JSON.parseObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns "" both for a null context and when no token was ever saved.
     */
    public static String getToken(Context context) {
        if (context == null) {
            return "";
        }

        return context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        // Empty tokens are ignored so that an existing stored token is never overwritten with
        // nothing.
        if (context == null || TextUtils.isEmpty(token)) {
            return;
        }

        context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getRefreshToken(Context context) {
        if (context == null) {
            return "";
        }

        return context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).getString(KEY_REFRESH_TOKEN, "");
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        if (context == null || TextUtils.isEmpty(refreshToken)) {
            return;
        }

        context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void clearDefaultLoginResult(Context context) {
        if (context == null) {
            return;
        }

        // Both keys are set to "" rather than removed, which the readers treat the same as
        // missing.
        context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
                .edit().putString(KEY_USER_DEFAULT_LOGIN_RESULT, "").putString(KEY_USER_DEFAULT_BIND_PLAT, "").apply();
    }

    public static void clearThirdLoginResult(Context context) {
        if (context == null) {
            return;
        }

        // Only the third-party result is blanked; the tokens and the saved third-party login
        // request stay.
        context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().putString(KEY_USER_THIRD_LOGIN_RESULT, "").apply();
    }

    /**
     * The extra info's app user id wins when the extra info is present; otherwise the result's own
     * user id is used. Returns 0 when no result is saved in either slot.
     */
    public static long getUserId() {
        AuthResult authResult = getLastLoginResult(ZeusSDK.getInstance().getContext());
        if (authResult != null) {
            AuthExtraInfo extendInfo = authResult.getExtendInfo();
            if (extendInfo != null) {
                return extendInfo.getAppUserId();
            } else {
                return authResult.getUserId();
            }
        }
        return 0;
    }

}
