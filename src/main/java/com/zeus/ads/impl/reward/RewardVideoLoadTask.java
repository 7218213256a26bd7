/*
 * Loads one reward video slot and reports exactly one outcome: success, platform error, or a
 * 10-second timeout. The task passes itself to the slot's ad as its load listener, so the ad's
 * onAdLoaded or onAdError calls come back here. Each path cancels the pending timeout message and
 * clears the callback after reporting, so whichever outcome arrives first wins and later ones are
 * dropped.
 */
package com.zeus.ads.impl.reward;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.log.api.LogUtils;

/**
 * @Desc 激励视频广告加载Task，包含超时机制
 */
public class RewardVideoLoadTask implements OnAdLoadListener {

    private static final String TAG = "com.zeus.ads.impl.reward.RewardVideoLoadTask";
    private RewardVideoSlot slot;
    /**
     * Set to null after the first report; the null checks on each path depend on this to stop
     * duplicate results.
     */
    private Callback callback;

    /**
     * Bound to the main looper, so the timeout callback runs on the main thread whatever thread
     * started the load.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 9999 is the only message load() posts; any other code is ignored.
            if (msg.what == 9999) {
                LogUtils.e(TAG, "[RewardVideoAdLoadTask loadTimeOut] " + slot);
                if (callback != null) {
                    callback.onLoadFailed(-1, "load time out", slot);
                    callback = null;
                }
            }
        }
    };

    /**
     * Only stores its arguments; nothing loads and no timer starts until load() is called.
     */
    public RewardVideoLoadTask(RewardVideoSlot slot, Callback callback) {
        LogUtils.d(TAG, "[create RewardVideoAdLoadTask] " + slot);
        this.slot = slot;
        this.callback = callback;
    }

    @Override
    public void onAdError(int code, String msg) {
        LogUtils.d(TAG, "[RewardVideoAdLoadTask onAdError] " + slot);
        // Clears the pending timeout so it cannot report a second failure after this error.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onLoadFailed(code, msg, slot);
            callback = null;
        }
    }

    @Override
    public void onAdLoaded() {
        LogUtils.d(TAG, "[RewardVideoAdLoadTask onAdLoaded] " + slot);
        timeoutHandler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onLoadSuccess(slot);
            callback = null;
        }
    }

    public void load() {
        if (slot != null) {
            //开启10s超时
            timeoutHandler.sendEmptyMessageDelayed(9999, 10000);
            // If the slot has no ad, nothing loads and only the timeout reports a failure, with
            // code -1, after 10 s.
            IRewardVideoAd rewardVideoAd = slot.getRewardVideoAd();
            if (rewardVideoAd != null) {
                rewardVideoAd.load(this);
            }
        } else {
            LogUtils.d(TAG, "[RewardVideoAdLoadTask info error] " + slot);
            // No timeout is pending on this path, so this removal has no effect, but it keeps the
            // same order as the other paths.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (callback != null) {
                callback.onLoadFailed(-1, "info error", slot);
                callback = null;
            }
        }
    }

    public interface Callback {
        void onLoadSuccess(RewardVideoSlot info);

        void onLoadFailed(int code, String msg, RewardVideoSlot info);
    }
}
