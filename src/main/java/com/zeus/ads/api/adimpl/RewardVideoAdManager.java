/*
 * Serves reward video ads through one shared manager. load checks the activity and the network,
 * then marks the manager ready. show runs on the main thread, toasts the scene and, if the manager
 * is ready, asks a lazily created plugin adapter for a reward ad under the "default" slot and
 * starts it. listenerProxy logs every ad callback, including the reward and playback events, and
 * forwards it to the app's listener. It also clears ready when the ad is shown, so each load
 * allows one show. The app listener may be null at any point, and every forward checks for that.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.reward.IZeusRewardVideoAd;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.api.utils.ToastUtils;
import com.zeus.core.api.ZeusPlatform;

import java.lang.ref.WeakReference;

/**
 * SDK广告模块内部RewardVideoAdManager管理类
 */
public class RewardVideoAdManager implements IZeusRewardVideoAd {

    private static final String TAG = "com.zeus.ads.api.adimpl.RewardVideoAdManager";
    /**
     * Weak so that the singleton does not keep the activity reachable after it finishes.
     */
    private WeakReference activityRef;
    private static RewardVideoAdManager INSTANCE;
    private static final Object LOCK = new Object();
    private IRewardVideoAd rewardAd;
    private IRewardVideoAdListener listener;
    /**
     * Set true by a load that passes its checks; cleared by onAdShow and by destroy.
     */
    private boolean ready;
    private String scene;
    private IAdPlugin adPlugin;
    //SDK加载广告监听回调
    private IRewardVideoAdListener listenerProxy = new IRewardVideoAdListener() {

        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[reward video ad onAdClick] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClick(adPlatform, scene);
            }
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[reward video ad onAdClose] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClose(adPlatform, scene);
            }
        }

        @Override
        public void onAdError(int errCode, String errMsg) {
            Log.e(TAG, "[reward video ad onAdError] code=" + errCode + ",msg=" + errMsg);
            if (listener != null) {
                listener.onAdError(errCode, errMsg);
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[reward video ad onAdLoaded] ");
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[reward video ad onAdShow] adPlatform=" + adPlatform + ",scene=" + scene);
            // Clearing ready on show makes each load good for a single show.
            ready = false;
            if (listener != null) {
                listener.onAdShow(adPlatform, scene);
            }
        }

        @Override
        public void onAdReward() {
            Log.d(TAG, "[reward video ad onAdReward] ");
            if (listener != null) {
                listener.onAdReward();
            }
        }

        @Override
        public void onAdRewardFailed() {
            Log.d(TAG, "[reward video ad onAdRewardFailed] ");
            if (listener != null) {
                listener.onAdRewardFailed();
            }
        }

        @Override
        public void onVideoPlayFinish() {
            Log.d(TAG, "[reward video ad onVideoPlayFinish] ");
            if (listener != null) {
                listener.onVideoPlayFinish();
            }
        }

        @Override
        public void onVideoPlayStart() {
            Log.d(TAG, "[reward video ad onVideoPlayStart] ");
            if (listener != null) {
                listener.onVideoPlayStart();
            }
        }
    };

    private RewardVideoAdManager() {
    }

    /**
     * Lazy singleton: the second null check under LOCK keeps two threads that both passed the
     * first check from making two instances.
     */
    public static RewardVideoAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new RewardVideoAdManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Runs later on the main thread. Unlike the native manager, this also clears ready, so show
     * fails with 1602 until the next load.
     */
    @Override
    public void destroy() {
        Log.d(TAG, "[reward video ad destroy] ");
        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rewardAd != null) {
                    rewardAd.destroy();
                    rewardAd = null;
                }
                ready = false;
                listener = null;
                adPlugin = null;
            }
        });
    }

    @Override
    public boolean isReady() {
        Log.d(TAG, "[reward video ad isReady] " + ready);
        return ready;
    }

    @Override
    public void load(final Activity activity) {
        Log.d(TAG, "[load reward video ad] ");
        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // A null activity fails with 1601 and leaves ready untouched.
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1601, "activity is null.");
                    }
                    Log.e(TAG, "[reward video ad error] activity is null.");
                    return;
                }

                activityRef = new WeakReference<>(activity);

                // A failed network check fails the load with 2004 but leaves any earlier ready
                // flag in place.
                if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    if (listener != null) {
                        listener.onAdError(2004, "the network is unavailable.");
                    }
                    Log.e(TAG, "[reward video ad error] the network is unavailable.");
                    return;
                }

                // Nothing is downloaded at load time; the ad object is only created in show.
                ready = true;

                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void loadAndShow(Activity activity, String scene) {
        // Loading first lets the show's ready check pass when the load succeeded.
        load(activity);
        show(activity, scene);
    }

    @Override
    public void setAdListener(IRewardVideoAdListener listener) {
        Log.d(TAG, "[reward video ad setAdListener] " + listener);
        this.listener = listener;
    }

    @Override
    public void show(final Activity activity, final String scene) {
        Log.d(TAG, "[call show reward video ad] " + scene);

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1601, "activity is null.");
                    }
                    Log.e(TAG, "[reward video ad error] activity is null.");
                    return;
                }

                activityRef = new WeakReference<>(activity);

                RewardVideoAdManager.this.scene = scene;

                // The scene toast comes before the ready check, so it appears even when show then
                // fails with 1602.
                if (!TextUtils.isEmpty(scene)) {
                    ToastUtils.showLong(activity, "广告场景：" + scene);
                } else {
                    ToastUtils.showLong(activity, "广告场景未传，请传入广告场景id！");
                }

                if (!ready) {
                    if (listener != null) {
                        listener.onAdError(1602, "reward video ad is not loaded.");
                    }
                    Log.e(TAG, "[reward video ad is not loaded] please load ad first before show ad.");
                    return;
                }

                // Created on first show and again after destroy has cleared it.
                if (adPlugin == null) {
                    adPlugin = new TestAdPluginAdapter();
                }

                // Each show asks for a new reward ad and keeps it in rewardAd so destroy can
                // release it. The proxy listener is attached before show so that onAdShow reaches
                // it and clears ready.
                rewardAd = adPlugin.getRewardVideoAd(activity, "default");
                rewardAd.setAdListener(listenerProxy);
                rewardAd.show(activity, scene);
            }
        });
    }
}
