/*
 * Registers, logs in and logs out SDK accounts, and keeps the signed-in account plus its real-name
 * certification state. register and login only build a request and hand it to the server API. The
 * dialog entry points wrap the caller's listener. On success, work is posted through the SDK that
 * runs applyAccountInfo, caches the account and sets the shared static currentAccount, and only
 * then notifies the listener on the main thread. Failures change no state and go straight to the
 * listener on the main thread.
 */
package com.zeus.core.impl.account2;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.account.api.OnAccountLoginListener;
import com.zeus.account.api.OnAccountRegisterListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.R.DigestUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account3.AccountLoginDialog;
import com.zeus.core.impl.account3.AccountRegisterDialog;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.certification.AgeParser;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.model.AccountInfoModel;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountManager {

    static final String TAG = "com.zeus.core.impl.account2.AccountManager";

    /**
     * Set only by parseAge: true for a test-prefixed id in debug mode, and reset to false on every
     * other path past the empty-id checks.
     */
    private static boolean testAccount;
    /**
     * Null until a login or registration success task runs, and null again after logout. It is
     * written by the posted success tasks and read by getAccountInfo.
     */
    static AccountInfo currentAccount;

    public static void init() {
        LogUtils.d(TAG, "[AccountManager int] ");
    }

    public static boolean isAccountSystemEnabled() {
        return true;
    }

    public static AccountInfo getAccountInfo() {
        return currentAccount;
    }

    /**
     * The body holds the package name, the account name and the MD5 of the password. A
     * JSONException is only printed, so the request still goes out with the fields added before
     * it. No local state changes here; the outcome arrives only through the callback.
     */
    public static void register(String account, String password, Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("appPackage", ZeusSDK.getInstance().getContext().getPackageName());
            body.put("name", account);
            body.put("password", DigestUtils.md5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.accountRegister(body.toString(), callback);
    }

    /**
     * Sends the same body shape as register to the login endpoint. It does not set currentAccount;
     * only the dialog success path does.
     */
    public static void login(String account, String password, Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("appPackage", ZeusSDK.getInstance().getContext().getPackageName());
            body.put("name", account);
            body.put("password", DigestUtils.md5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.accountLogin(body.toString(), callback);
    }

    /**
     * Clears the in-memory account, the cached copy, the certified flag and the age (to 0). The
     * saved name and ID card are left as they are.
     */
    public static void logout() {
        currentAccount = null;
        clearCachedAccount();
        RealNameCertification.saveCertified(false);
        RealNameCertification.saveAge(0);
    }

    /**
     * Returns -1 when no age can be derived. Outside debug mode every id gives -1 and the
     * real-name flag is not touched. In debug mode, "zeus_test_x" gives 18. "abc_20_x" splits to
     * ["abc","20","x"], and since array[1] is numeric it gives 20; both cases also mark the
     * account real-name.
     */
    private static int parseAge(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return -1;
        }
        // 用户id
        String userId = accountInfo.getAccountId();
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }
        // 测试环境直接放行
        if (userId.startsWith("zeus_test_") && ZeusSDK.getInstance().isDebugMode()) {
            accountInfo.setRealName(true);
            testAccount = true;
            return 18;
        }
        // 调试环境解析年龄，userId按"_"分隔，第二段为年龄（账号名由玩家自取，线上不据此认证）
        testAccount = false;
        String[] array = userId.split("_");
        if (array.length >= 2 && NumberUtils.isNumber(array[1]) && ZeusSDK.getInstance().isDebugMode()) {
            accountInfo.setRealName(true);
            return NumberUtils.parseInt(array[1]);
        }
        return -1;
    }

    public static void refreshPlatformActivity() {
        ZeusPlatform.getInstance().getActivity();
    }

    /**
     * Exceptions are swallowed so that logout always goes on to reset certification.
     */
    private static void clearCachedAccount() {
        try {
            ZeusCache.getInstance().delete("core_account_info_cache");
        } catch (Exception ignore) {
        }
    }

    /**
     * A null account is skipped and save failures are ignored, so login still completes even if
     * nothing was cached.
     */
    static void cacheAccount(AccountInfo accountInfo) {
        if (accountInfo != null) {
            try {
                ZeusCache.getInstance().saveObject("core_account_info_cache", accountInfo);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Must run before currentAccount is set. parseAge runs first because it may turn on the
     * real-name flag, which the first and third branches below read. The saved certification state
     * then follows one of three cases, based on the stored database record.
     */
    static void applyAccountInfo(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        // 实名认证
        int age = parseAge(accountInfo);
        // 数据库存储
        AccountInfoModel old = ZeusDatabase.getInstance().queryAccount(accountInfo.getAccountId());
        LogUtils.d(TAG, "[AccountInfoModel] " + old);
        // First time this id is seen: insert a record with the current real-name flag, save
        // certification from the parsed age, and blank the name and ID card.
        if (old == null) {
            AccountInfoModel model = new AccountInfoModel();
            model.setAccountId(accountInfo.getAccountId());
            model.setIsRealName(accountInfo.isRealName());
            ZeusDatabase.getInstance().insertAccount(model);
            if (accountInfo.isRealName()) {
                RealNameCertification.saveCertified(true);
                RealNameCertification.saveAge(age);
            } else {
                RealNameCertification.saveCertified(false);
                RealNameCertification.saveAge(0);
            }
            RealNameCertification.saveName("");
            RealNameCertification.saveIdCard("");
        } else if (old.isRealName() && !TextUtils.isEmpty(old.getIdCard())) {
            accountInfo.setRealName(true);
            RealNameCertification.saveCertified(true);
            RealNameCertification.saveAge(AgeParser.parseAge(old.getIdCard()));
            RealNameCertification.saveName(old.getRealName());
            RealNameCertification.saveIdCard(old.getIdCard());
        } else {
            if (accountInfo.isRealName()) {
                RealNameCertification.saveCertified(true);
                RealNameCertification.saveAge(age);
            } else {
                RealNameCertification.saveCertified(false);
                RealNameCertification.saveAge(0);
            }
            RealNameCertification.saveName("");
            RealNameCertification.saveIdCard("");
        }
        // Starts only after certification state has been saved, and only for real-name accounts.
        if (accountInfo.isRealName()) {
            IndulgenceManager.start();
        }
        refreshPlatformActivity();
    }

    /**
     * The dialog reports to a LoginCallback wrapper, not to the caller's listener directly, so
     * state is updated before the caller hears of success.
     */
    public static void showLoginDialog(Activity activity, OnAccountLoginListener listener) {
        new AccountLoginDialog(activity).setListener(new LoginCallback(listener)).show();
    }

    public static void showRegisterDialog(Activity activity, OnAccountRegisterListener listener) {
        new AccountRegisterDialog(activity).setListener(new RegisterCallback(listener)).show();
    }

    /**
     * Wraps a caller listener that may be null; every delivery checks for null.
     */
    static class LoginCallback implements OnAccountLoginListener {
        final OnAccountLoginListener listener;
        LoginCallback(OnAccountLoginListener listener) {
            this.listener = listener;
        }
        @Override
        public void onAccountLoginSuccess(final AccountInfo accountInfo) {
            // The state work runs in a task posted through the SDK rather than inline in the
            // dialog's callback.
            ZeusSDK.getInstance().post(new LoginSuccessTask(this, accountInfo));
        }
        @Override
        public void onAccountLoginFailed(final int code, final String msg) {
            // Failure skips all state updates and only logs before forwarding on the main thread.
            LogUtils.e(TAG, "[onAccountLoginFailed] code=" + code + ",msg=" + msg);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAccountLoginFailed(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Order matters: apply certification, cache, set currentAccount, then notify. By the time the
     * listener runs, getAccountInfo already returns this account.
     */
    static class LoginSuccessTask implements Runnable {
        final LoginCallback loginCallback;
        final AccountInfo accountInfo;
        LoginSuccessTask(LoginCallback loginCallback, AccountInfo accountInfo) {
            this.loginCallback = loginCallback;
            this.accountInfo = accountInfo;
        }
        @Override
        public void run() {
            applyAccountInfo(accountInfo);
            LogUtils.d(TAG, "[onAccountLoginSuccess] " + accountInfo);
            cacheAccount(accountInfo);
            currentAccount = accountInfo;
            ZeusSDK.getInstance().runOnMainThread(new LoginSuccessNotifier(this));
        }
    }

    /**
     * Runs on the main thread and carries the account captured by the task.
     */
    static class LoginSuccessNotifier implements Runnable {
        final LoginSuccessTask task;
        LoginSuccessNotifier(LoginSuccessTask task) {
            this.task = task;
        }
        @Override
        public void run() {
            if (task.loginCallback.listener != null) {
                task.loginCallback.listener.onAccountLoginSuccess(task.accountInfo);
            }
        }
    }

    /**
     * Mirrors LoginCallback for registration; the listener may be null.
     */
    static class RegisterCallback implements OnAccountRegisterListener {
        final OnAccountRegisterListener listener;
        RegisterCallback(OnAccountRegisterListener listener) {
            this.listener = listener;
        }
        @Override
        public void onAccountRegisterSuccess(final AccountInfo accountInfo) {
            ZeusSDK.getInstance().post(new RegisterSuccessTask(this, accountInfo));
        }
        @Override
        public void onAccountRegisterFailed(final int code, final String msg) {
            LogUtils.e(TAG, "[onAccountRegisterFailed] code=" + code + ",msg=" + msg);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAccountRegisterFailed(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Registration success runs the same sequence as login, so a newly registered user ends up
     * signed in with certification applied.
     */
    static class RegisterSuccessTask implements Runnable {
        final RegisterCallback registerCallback;
        final AccountInfo accountInfo;
        RegisterSuccessTask(RegisterCallback registerCallback, AccountInfo accountInfo) {
            this.registerCallback = registerCallback;
            this.accountInfo = accountInfo;
        }
        @Override
        public void run() {
            applyAccountInfo(accountInfo);
            LogUtils.d(TAG, "[onAccountRegisterSuccess] " + accountInfo);
            cacheAccount(accountInfo);
            currentAccount = accountInfo;
            ZeusSDK.getInstance().runOnMainThread(new RegisterSuccessNotifier(this));
        }
    }

    /**
     * Delivers registration success on the main thread only if a listener was supplied.
     */
    static class RegisterSuccessNotifier implements Runnable {
        final RegisterSuccessTask task;
        RegisterSuccessNotifier(RegisterSuccessTask task) {
            this.task = task;
        }
        @Override
        public void run() {
            if (task.registerCallback.listener != null) {
                task.registerCallback.listener.onAccountRegisterSuccess(task.accountInfo);
            }
        }
    }
}
