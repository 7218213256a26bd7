/*
 * Runs a repeating background check that closes the app in two cases: the platform reports it is
 * initialised but setNativeInit has not been called, or, on the official host, the stored dex
 * SHA-1 is missing or differs from the one computed from the APK. startChecks replaces any earlier
 * Timer and task. reset stops them and clears the native flag, so setNativeInit must follow any
 * reset before the next check sees the platform initialised. Exits are sent to the main thread
 * because the check runs on the Timer's own thread.
 */
package com.zeus.core.impl.guard;

import android.text.TextUtils;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.R.ApkDigest;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于检查是否合法
 */
public abstract class ExitGuard {
    private static final String TAG = "com.zeus.core.impl.guard.ExitGuard";
    private static Timer timer;
    private static TimerTask task;
    private static boolean nativeInit;

    /**
     * A cancelled Timer cannot schedule again, so both references are dropped and startChecks
     * builds fresh ones.
     */
    private static void cancelTasks() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    public static void reset() {
        cancelTasks();
        nativeInit = false;
    }

    public static void startChecks() {
        cancelTasks();
        if (null == timer) {
            timer = new Timer();
        }
        if (null == task) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (isPlatformInit()) {
                        if (!isNativeInit()) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.exitApp();
                                }
                            });
                            // Once an exit has been requested, this tick does no hash comparison.
                            return;
                        }
                        if (PlatformParams.isOfficialHost()) {
                            String lastDexSha1 = PlatformParams.getDexSha1();
                            String newDexSha1 = ApkDigest
                                    .getApkDexSha1(ZeusSDK.getInstance().getContext());
                            // Exits when either hash is empty or when they differ ignoring case,
                            // so "AB12" and "ab12" pass.
                            if (TextUtils.isEmpty(lastDexSha1) || TextUtils.isEmpty(newDexSha1)
                                    || null != lastDexSha1 && !lastDexSha1.equalsIgnoreCase(newDexSha1)) {
                                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.exitApp();
                                    }
                                });
                            }
                        }
                    }
                }
            };
        }
        // nextInt(8) gives 0 to 7, so the first check runs 3 to 10 seconds after start and then
        // every 60 seconds.
        int delay = new Random().nextInt(8) + 3;
        timer.schedule(task, delay * 1000, 60000L);
    }

    public static boolean isNativeInit() {
        LogUtils.i(TAG, "[isNativeInit] " + nativeInit);
        return nativeInit;
    }

    public static boolean isPlatformInit() {
        return ZeusPlatform.getInstance().isInit();
    }

    public static void setNativeInit() {
        LogUtils.i(TAG, "[setNativeInit] ");
        nativeInit = true;
    }
}
