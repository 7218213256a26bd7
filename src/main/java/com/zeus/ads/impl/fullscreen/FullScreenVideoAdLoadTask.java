/*
 * Loads a single full-screen slot and turns the ad's load listener events into at most one success
 * or failure report to its owner. startLoad arms a ten-second timeout on the main looper and then
 * starts the ad's own load with this object as the listener. Whichever comes first of loaded,
 * error or timeout is passed on, and the listener reference is then cleared so any later event is
 * dropped.
 */
package com.zeus.ads.impl.fullscreen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.log.api.LogUtils;

public class FullScreenVideoAdLoadTask implements OnAdLoadListener {

    private static final String TAG = "com.zeus.ads.impl.fullscreen.FullScreenVideoAdLoadTask";

    private FullScreenVideoAdInfo info;
    private LoadCallback listener;

    /**
     * Runs on the main thread and does not cancel the ad's own load, so a late onAdLoaded or
     * onAdError still arrives but finds the listener already null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9999) {
                LogUtils.e(TAG, "[FullScreenVideoAdLoadTask loadTimeOut] " + info);
                if (listener != null) {
                    listener.onLoadFailed(-1, "load time out", info);
                    listener = null;
                }
            }
        }
    };

    public interface LoadCallback {
        void onLoadSuccess(FullScreenVideoAdInfo info);

        void onLoadFailed(int code, String msg, FullScreenVideoAdInfo info);
    }

    public FullScreenVideoAdLoadTask(FullScreenVideoAdInfo info, LoadCallback listener) {
        LogUtils.d(TAG, "[create FullScreenVideoAdLoadTask] " + info);
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void onAdError(int code, String msg) {
        LogUtils.d(TAG, "[FullScreenVideoAdLoadTask onAdError] " + info);
        // Cancels the pending 9999 timeout so it cannot report a second failure after this one.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onLoadFailed(code, msg, info);
            listener = null;
        }
    }

    @Override
    public void onAdLoaded() {
        LogUtils.d(TAG, "[FullScreenVideoAdLoadTask onAdLoaded] " + info);
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onLoadSuccess(info);
            listener = null;
        }
    }

    public void startLoad() {
        if (info != null) {
            // The timeout is armed before load is called, so an ad that never answers still fails
            // with code -1 after 10 seconds, and so does a slot with neither ad set, where nothing
            // is loaded.
            handler.sendEmptyMessageDelayed(9999, 10000); //10秒超时

            IFullScreenVideoAd fullScreenVideoAd = info.getFullScreenVideoAd();
            IInterstitialAd interstitialAd = info.getInterstitialAd();
            // The full-screen video ad takes precedence; the interstitial is loaded only when no
            // video ad is set.
            if (fullScreenVideoAd != null) {
                fullScreenVideoAd.load(this);
            } else if (interstitialAd != null) {
                interstitialAd.load(this);
            }
        } else {
            LogUtils.d(TAG, "[FullScreenVideoAdLoadTask info error] " + info);
            // With no info there is nothing to load, so failure is reported at once with code -1
            // and "info error".
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onLoadFailed(-1, "info error", info);
                listener = null;
            }
        }
    }
}
