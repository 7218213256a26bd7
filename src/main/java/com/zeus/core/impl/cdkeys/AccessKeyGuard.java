/*
 * Prompts for an access key until one is accepted. A stored user switch decides whether the prompt
 * may appear at all, and a cached boolean records that a key has already succeeded. A static flag
 * stops a second dialog from being queued while one is pending. The dialog is built and shown
 * inside a runnable posted to the main thread.
 */
package com.zeus.core.impl.cdkeys;

import android.app.Activity;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.cdkey.AccessKeyDialog;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;

/**
 * 特权
 */
public abstract class AccessKeyGuard {
    private static final String TAG = "com.zeus.core.impl.cdkeys.AccessKeyGuard";
    /**
     * Set inside the posted runnable and cleared only by the dialog's success callback.
     */
    private static boolean dialogShowing;

    private static boolean isAccessKeyCheckSuccess() {
        boolean result = ZeusCache.getInstance().getBoolean("zeus_access_key_result");
        LogUtils.d(TAG, "[isAccessKeyCheckSuccess] " + result);
        return result;
    }

    public static void showAccessKeyDialog(Activity activity) {
        // If the switch key is absent or false, the method returns without prompting.
        if (ZeusStorageManager.getInstance().containsKey("zeus_access_key_user_switch")) {
            if (ZeusStorageManager.getInstance().getBoolean("zeus_access_key_user_switch")) {
                // All three conditions must hold: no successful key is cached yet, there is an
                // activity to host the dialog, and no dialog is pending.
                if (!isAccessKeyCheckSuccess() && activity != null && !dialogShowing) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogShowing = true;
                            new AccessKeyDialog(activity).setListener(new AccessKeyDialog.OnSuccessListener() {
                                @Override
                                public void onSuccess(String key) {
                                    dialogShowing = false;
                                    ZeusCache.getInstance().saveBoolean("zeus_access_key_result", true);
                                }
                            }).show();
                        }
                    });
                }
            }
        }
    }
}
