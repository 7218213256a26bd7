/*
 * Loads a single native ad and turns the ad's load listener events into one TaskCallback report.
 * start() arms a 10-second main-looper timeout and passes this task to the ad's load. Whichever
 * comes first of loaded, error or timeout makes the report, and clearing the callback field turns
 * every later event into a no-op. Success and error also drop the pending timeout message.
 */
package com.zeus.ads.impl.nativead;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.log.api.LogUtils;

public class NativeAdLoadTask implements OnAdLoadListener {
    private static final String TAG = "com.zeus.ads.impl.nativead.NativeAdLoadTask";
    private NativeAdInfo adInfo;
    private TaskCallback callback;
    //加载超时
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 9999 marks the per-task timeout, the only message start() sends to this handler.
            if (msg.what == 9999) {
                //广告任务超时
                LogUtils.e(TAG, "[NativeAdLoadTask loadTimeOut] " + String.valueOf(adInfo));
                if (callback != null) {
                    callback.onFailed(-1, "load time out", adInfo);
                    // Clearing the callback means an onAdLoaded or onAdError arriving after the
                    // timeout reports nothing. The platform load itself is not stopped.
                    callback = null;
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param adInfo   广告信息
     * @param callback 广告加载结果回调
     */
    public NativeAdLoadTask(NativeAdInfo adInfo, TaskCallback callback) {
        LogUtils.d(TAG, "[create NativeAdLoadTask] " + adInfo);
        this.adInfo = adInfo;
        this.callback = callback;
    }

    @Override
    public void onAdError(int code, String msg) {
        LogUtils.d(TAG, "[NativeAdLoadTask onAdError] " + adInfo);
        // Passing null removes every pending message, so the 10-second timeout cannot fire after a
        // real result.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onFailed(code, msg, adInfo);
            callback = null;
        }
    }

    @Override
    public void onAdLoaded() {
        LogUtils.d(TAG, "[NativeAdLoadTask onAdLoaded] " + adInfo);
        timeoutHandler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onLoaded(adInfo);
            callback = null;
        }
    }

    /**
     * 开始加载广告
     */
    public void start() {
        if (adInfo != null) {
            // 10 * 1000 ms is 10 seconds. It is armed before load, so if the ad item is null, or
            // load never calls back, the task still fails after 10 s with -1 "load time out".
            timeoutHandler.sendEmptyMessageDelayed(9999, 10 * 1000);
            INativeAd nativeAd = adInfo.getNativeAd();
            if (nativeAd != null) {
                nativeAd.load(this);
            }
        } else {
            // A null info fails at once with -1 "info error", and the callback receives a null
            // info.
            LogUtils.d(TAG, "[NativeAdLoadTask info error] " + adInfo);
            timeoutHandler.removeCallbacksAndMessages(null);
            if (callback != null) {
                callback.onFailed(-1, "info error", adInfo);
                callback = null;
            }
        }
    }

    /**
     * 广告加载结果回调
     */
    public interface TaskCallback {
        /**
         * 广告加载成功回调
         *
         * @param info 广告信息
         */
        void onLoaded(NativeAdInfo info);

        /**
         * 广告加载失败回调
         *
         * @param errCode 错误码
         * @param errMsg  错误描述
         * @param info    广告信息
         */
        void onFailed(int errCode, String errMsg, NativeAdInfo info);
    }
}
