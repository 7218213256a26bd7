/*
 * Loads one interstitial slot and reports a single success or failure to its LoadCallback. The
 * report comes from whichever happens first: the ad's loaded event, its error event, or a
 * ten-second timeout that startLoad arms on the main looper. After reporting, the listener is set
 * to null so any later event is ignored.
 */
package com.zeus.ads.impl.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.log.api.LogUtils;

public class InterstitialAdLoadTask implements OnAdLoadListener {

    private static final String TAG = "com.zeus.ads.impl.interstitial.InterstitialAdLoadTask";

    private InterstitialAdInfo info;
    private LoadCallback listener;

    /**
     * Runs on the main thread; it only reports the failure and does not stop the ad's load.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9999) {
                LogUtils.e(TAG, "[InterstitialAdLoadTask loadTimeOut] " + info);
                if (listener != null) {
                    listener.onLoadFailed(-1, "load time out", info);
                    listener = null;
                }
            }
        }
    };

    public interface LoadCallback {
        void onLoadSuccess(InterstitialAdInfo info);

        void onLoadFailed(int code, String msg, InterstitialAdInfo info);
    }

    public InterstitialAdLoadTask(InterstitialAdInfo info, LoadCallback listener) {
        LogUtils.d(TAG, "[create InterstitialAdLoadTask] " + info);
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void onAdError(int code, String msg) {
        LogUtils.d(TAG, "[InterstitialAdLoadTask onAdError] " + info);
        // Removing the pending 9999 message stops the timeout from reporting again after this
        // result.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onLoadFailed(code, msg, info);
            listener = null;
        }
    }

    @Override
    public void onAdLoaded() {
        LogUtils.d(TAG, "[InterstitialAdLoadTask onAdLoaded] " + info);
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onLoadSuccess(info);
            listener = null;
        }
    }

    public void startLoad() {
        if (info != null) {
            // Armed before loading, so a slot whose interstitial is null, where nothing is loaded,
            // still fails with code -1 and "load time out" after 10 seconds.
            handler.sendEmptyMessageDelayed(9999, 10000); //10秒超时

            IInterstitialAd interstitialAd = info.getInterstitialAd();
            if (interstitialAd != null) {
                interstitialAd.load(this);
            }
        } else {
            LogUtils.d(TAG, "[InterstitialAdLoadTask info error] " + info);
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
