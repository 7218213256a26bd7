/*
 * Wraps android.util.Log with static helpers. Debug and verbose output is written only while
 * ZeusSDK reports debug mode, while error, info and warn messages are always passed to Log. Each
 * method returns Log's result, or 0 when a message is suppressed.
 */
package com.zeus.core.impl.log2;

import android.util.Log;

import com.zeus.core.impl.ZeusSDK;

/**
 * Declared abstract with only static members, so it is used without creating instances.
 */
public abstract class LogHelper {
    /**
     * Debug mode is checked through ZeusSDK.getInstance() on every call rather than cached, so
     * each message sees the current setting.
     */
    public static int debug(String tag, String msg) {
        if (ZeusSDK.getInstance().isDebugMode()) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int debugMessage(String tag, String msg, Throwable throwable) {
        if (ZeusSDK.getInstance().isDebugMode()) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int debug(String tag, String msg, Throwable throwable) {
        if (ZeusSDK.getInstance().isDebugMode()) {
            return Log.d(tag, msg, throwable);
        }
        return 0;
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable throwable) {
        return Log.e(tag, msg, throwable);
    }

    public static int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int info(String tag, String msg, Throwable throwable) {
        return Log.i(tag, msg, throwable);
    }

    public static int verbose(String tag, String msg) {
        if (ZeusSDK.getInstance().isDebugMode()) {
            return Log.v(tag, msg);
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable throwable) {
        return Log.w(tag, msg, throwable);
    }

    public static int warn(String tag, Throwable throwable) {
        return Log.w(tag, throwable);
    }
}
