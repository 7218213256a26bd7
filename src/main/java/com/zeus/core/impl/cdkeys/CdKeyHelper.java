/*
 * Handles redeem codes. useCdKeyInDialog shows an input dialog and passes its outcome to the
 * caller's listener. useCdKey checks a code's format, sends it to the server and handles the reply
 * on the main thread. Some returned product IDs trigger debugging actions instead of a reward:
 * enabling all switches, showing the cached uid, setting a test city code, or turning on test
 * mode. Each of those actions calls onFailed(-1, "") instead of onSuccess, and any other product
 * ID is recorded in analytics and handed to onSuccess.
 */
package com.zeus.core.impl.cdkeys;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.cdkey.CdKeyDialog;
import com.zeus.core.impl.config3.SwitchManager;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.location.TestAreaSetting;
import com.zeus.log.api.LogUtils;

/**
 * 兑换码相关
 */
public abstract class CdKeyHelper {
    private static final String TAG = "com.zeus.core.impl.cdkeys.CdKeyHelper";
    /**
     * Blocks a second dialog. It is set inside the posted runnable, and either dialog callback
     * resets it.
     */
    private static boolean exchanging = false;

    /**
     * Package-level entry point for the uid toast. Like every toast helper here, it posts its work
     * to the main thread.
     */
    static void showDebugTime() {
        showDebugTimeToast();
    }

    static void notifyTestMode() {
        showTestModeEnteredToast();
    }

    private static void showAllSwitchesOpenedToast() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZeusSDK.getInstance().getContext(), "打开所有开关", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void showTestModeEnteredToast() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZeusSDK.getInstance().getContext(), "进入测试模式", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void showDebugTimeToast() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown when the user is not authenticated.
                if (LoginManager.isAuth()) {
                    long uid = LoginManager.getCachedUid();
                    Toast.makeText(ZeusSDK.getInstance().getContext(), String.valueOf(uid), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The url argument is the text taken from a "Test_area_" product ID, shown back to confirm the
     * change.
     */
    private static void showModifySuccessToast(final String url) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZeusSDK.getInstance().getContext(), "修改成功：" + url, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Does nothing when activity is null or a dialog is already pending. A null listener is
     * allowed, and the flag is still reset when a result arrives.
     */
    public static void useCdKeyInDialog(Activity activity, OnUseCdKeyListener cdKeyListener) {
        if (activity != null) {
            if (!exchanging) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        exchanging = true;
                        new CdKeyDialog(activity).setListener(new OnUseCdKeyListener() {
                            @Override
                            public void onFailed(int p0, String p1) {
                                exchanging = false;
                                if (cdKeyListener != null) {
                                    cdKeyListener.onFailed(p0, p1);
                                }
                            }

                            @Override
                            public void onSuccess(String p0) {
                                exchanging = false;
                                if (cdKeyListener != null) {
                                    cdKeyListener.onSuccess(p0);
                                }
                            }
                        }).show();
                    }
                });
            }
        }
    }

    public static void useCdKey(final String cdKey, String deviceCode, final RequestCallback requestCallback) {
        LogUtils.d(TAG, "[use cd key] " + cdKey);
        // A code is rejected only when it is empty, or when all three hold: its length is not 5,
        // it is shorter than 12, and it does not start with "C". For example, "AB12" fails, while
        // "ABCDE" (length 5) and "C12" (starts with C) both pass to the server.
        if (TextUtils.isEmpty(cdKey) || (cdKey.length() != 5 && cdKey.length() < 12 && (!cdKey.startsWith("C")))) {
            LogUtils.e(TAG, "[use cd key failed] cd key format error");
            if (requestCallback != null) {
                // The same 1104 code is used later for server-side failures, so callers cannot
                // tell a format error from a rejected code by the code alone.
                requestCallback.onFailed(1104, "[use cd key failed] cd key format error");
            }
            return;
        }
        // Both branches post to the main thread before showing toasts or calling the listener.
        ServerApi.useRedeemCode(cdKey, deviceCode, new RequestCallback() {

            @Override
            public void onFailed(final int code, final String msg) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Analytics receives the server's own code and message, but the listener
                        // always gets 1104 and only the message.
                        AnalyticsManager.getInstance().onExtraEvent("cd_key_failed", cdKey, "cd_key", "code=" + code + ",msg=" + msg);
                        if (requestCallback != null) {
                            requestCallback.onFailed(1104, "[use cd key failed] msg=" + msg);
                        }
                        // The failure toast appears only when isNeedPackage returns true.
                        if (ZeusSDK.getInstance().isNeedPackage()) {
                            Toast.makeText(ZeusSDK.getInstance().getContext(), "兑换码使用失败，code=" + code + ",msg=" + msg, Toast.LENGTH_LONG).show();
                        }
                        LogUtils.e(TAG, "[use cd key failed] code=" + code + ",msg=" + msg);
                    }
                });
            }

            @Override
            public void onSuccess(final String productId) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The product ID decides the branch. Only the final else branch treats it
                        // as a real reward.
                        if ("open_all".equals(productId)) {
                            SwitchManager.enableAll();
                            showAllSwitchesOpenedToast();
                            if (requestCallback != null) {
                                // A -1 code with an empty message tells the caller the code ran a
                                // command and granted no product.
                                requestCallback.onFailed(-1, "");
                            }
                        } else if ("user_id".equals(productId)) {
                            showDebugTime();
                            if (requestCallback != null) {
                                requestCallback.onFailed(-1, "");
                            }
                        } else if (!TextUtils.isEmpty(productId) && productId.startsWith("Test_area_") && productId.length() >= 14) {
                            String url = productId.substring(10);
                            TestAreaSetting.setCityCode(url);
                            showModifySuccessToast(url);
                            if (requestCallback != null) {
                                requestCallback.onFailed(-1, "");
                            }
                        } else if ("test_mode".equals(productId)) {
                            // Test mode is kept as a boolean under "core_test_mode" in the cache
                            // and then announced with a toast.
                            ZeusCache.getInstance().saveBoolean("core_test_mode", true);
                            notifyTestMode();
                            if (requestCallback != null) {
                                requestCallback.onFailed(-1, "");
                            }
                        } else {
                            // Analytics records the redeemed code together with the product ID
                            // before the listener is told.
                            AnalyticsManager.getInstance().onExtraEvent("cd_key_success", cdKey, "cd_key", productId);
                            if (requestCallback != null) {
                                requestCallback.onSuccess(productId);
                            }
                            if (ZeusSDK.getInstance().isNeedPackage()) {
                                Toast.makeText(ZeusSDK.getInstance().getContext(), "兑换码使用成功，productId为" + productId, Toast.LENGTH_LONG).show();
                            }
                            LogUtils.d(TAG, "[use cd key success] productId=" + productId);
                        }
                    }
                });
            }
        });
    }
}
