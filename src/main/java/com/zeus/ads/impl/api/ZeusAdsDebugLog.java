/*
 * Static helpers that write one log line per ad flow step under a single tag. Each step method
 * hands a fixed step word to log, while failures are written at warning level with their code and
 * message.
 */
package com.zeus.ads.impl.api;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.log.api.LogUtils;

/**
 * 广告流程调试日志
 */
public abstract class ZeusAdsDebugLog {

    private static final String TAG = "ZeusAdsDebugLog";

    public static void callShow(AdType adType, String scene) {
        log(adType, scene, "call show");
    }

    public static void onRequest(AdType adType, String scene) {
        log(adType, scene, "request");
    }

    public static void onLoaded(AdType adType, String scene) {
        log(adType, scene, "loaded");
    }

    public static void onFailed(AdType adType, String scene, int code, String msg) {
        // Example: scene "home", code -1 and msg "no fill" end with "scene=home failed, code=-1,
        // msg=no fill".
        LogUtils.w(TAG, "[" + adType + "] scene=" + scene + " failed, code=" + code + ", msg=" + msg);
    }

    public static void onShow(AdType adType, String scene) {
        log(adType, scene, "show");
    }

    public static void onClick(AdType adType, String scene) {
        log(adType, scene, "click");
    }

    public static void onFinish(AdType adType, String scene) {
        log(adType, scene, "play finish");
    }

    public static void onReward(AdType adType, String scene) {
        log(adType, scene, "reward");
    }

    public static void onRewardFailed(AdType adType, String scene) {
        log(adType, scene, "reward failed");
    }

    private static void log(AdType adType, String scene, String step) {
        // Steps log at debug level, and a null scene prints as "null" through string
        // concatenation.
        LogUtils.d(TAG, "[" + adType + "] scene=" + scene + " " + step);
    }
}
