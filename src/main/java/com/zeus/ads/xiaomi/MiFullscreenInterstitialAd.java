/*
 * Wraps a full-screen interstitial from the Xiaomi ad SDK behind the IFullScreenVideoAd interface.
 * load() checks the current state and the network, logs a request event, configures the SDK
 * request, and starts an 8-second timeout on a main-looper Handler. The SDK load callbacks store
 * the ad and set mReady, or report the error; either way they cancel the timeout and clear the
 * loading flag, and the waiting OnAdLoadListener is called and then dropped. show() attaches the
 * interaction listener, whose callbacks forward show, click, close and render errors to the
 * IFullScreenVideoAdListener and log analytics events. A close schedules a fresh load five seconds
 * later, and destroy() releases the SDK objects, pending handler messages and the Activity
 * reference.
 */
package com.zeus.ads.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

public class MiFullscreenInterstitialAd implements IFullScreenVideoAd {
    private static final String TAG = MiFullscreenInterstitialAd.class.getName();

    /**
     * Held weakly so this object does not keep the Activity alive. load() needs the Activity for
     * setInsertActivity and reports "activity is null" once it has been collected.
     */
    private WeakReference<Activity> mReference;
    /**
     * SDK loader. It stays null if construction threw (for example, a null activity makes
     * getApplication() throw), and destroy() sets it to null; load() treats null as destroyed.
     */
    private MMAdFullScreenInterstitial mMMAdFullScreenInterstitial;
    /**
     * Ad delivered by the latest successful load callback. isReady() and show() require it to be
     * non-null.
     */
    private MMFullScreenInterstitialAd mInterstitialAd;

    private IFullScreenVideoAdListener mListener;
    /**
     * Listener for the request in flight. Every path that reports a result to it also clears it,
     * so a late SDK callback after a timeout finds nothing to notify.
     */
    private OnAdLoadListener mOnAdLoadListener;
    private String mPosId;
    private String mScene;
    /**
     * True from a successful load until show() starts the ad, or until onAdShown.
     */
    private boolean mReady = false;
    /**
     * True between onAdShown and onAdClosed or destroy(). While it is set, load() refuses and
     * isReady() returns false.
     */
    private boolean mShowing = false;
    /**
     * True from a started request until an SDK load callback, the timeout or onAdShown clears it.
     * It blocks overlapping load() calls.
     */
    private boolean mLoading = false;
    /**
     * Set only when load() starts a request. It lets the success and failure callbacks log a
     * matching result event for each sdk_request_ad.
     */
    private boolean mLoadingAd;

    private static final int LOADING_TIMEOUT = 1;
    private Handler mHandler;

    public MiFullscreenInterstitialAd(Activity activity, String posId) {
        this.mReference = new WeakReference<>(activity);
        this.mPosId = posId;
        try {
            mMMAdFullScreenInterstitial = new MMAdFullScreenInterstitial(activity.getApplication(), mPosId);
            mMMAdFullScreenInterstitial.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bound to the main looper so the timeout runs on the main thread, whichever thread built
        // this object.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // Only LOADING_TIMEOUT is handled. It clears the loading flag so load() can be
                // retried if the SDK never calls back, and reports an error to the waiting
                // listener. It does not reset mLoadingAd.
                switch (msg.what) {
                    case LOADING_TIMEOUT:
                        mLoading = false;
                        if (null != mOnAdLoadListener) {
                            mOnAdLoadListener.onAdError(-1, "xiaomi interstitial ad load timeout");
                            mOnAdLoadListener = null;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void setAdListener(IFullScreenVideoAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        this.mScene = scene;
    }

    @Override
    public boolean isReady() {
        // All three conditions must hold for true: nothing showing, both SDK objects present, and
        // mReady set. A loaded ad that show() has already consumed returns false.
        if (mShowing) {
            return false;
        }
        if (mMMAdFullScreenInterstitial == null || mInterstitialAd == null) {
            return false;
        }
        if (mReady) {
            LogUtils.d(TAG, "[xiaomi interstitial ad is ready] " + true);
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // Checks run in a fixed order: destroyed, showing, already loaded, loading, no network.
        // Only the first one that matches reports, and each check except already-loaded gives an
        // error.
        if (null != mMMAdFullScreenInterstitial) {
            if (mShowing) {
                LogUtils.w(TAG, "[xiaomi interstitial ad is showing] ");
                if (null != listener) {
                    listener.onAdError(-1, "xiaomi interstitial ad is showing");
                }
                return;
            }
            // A ready ad is reported as loaded at once, with no new SDK request and no analytics
            // event.
            if (mInterstitialAd != null && mReady) {
                if (null != listener) {
                    listener.onAdLoaded();
                }
                return;
            }
            // A second call during a load is rejected, not queued. Its listener gets an error, and
            // the first listener still receives the real result.
            if (mLoading) {
                LogUtils.w(TAG, "[xiaomi interstitial ad is loading] " + mPosId);
                if (null != listener) {
                    listener.onAdError(-1, "xiaomi interstitial ad is loading");
                }
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                LogUtils.w(TAG, "[xiaomi interstitial ad load failed] 无网络连接");
                if (null != listener) {
                    listener.onAdError(-1, "无网络连接");
                }
                return;
            }
            // Stored before the Activity check so that the else branch can report the failure
            // through it.
            this.mOnAdLoadListener = listener;
            if (mReference != null && mReference.get() != null) {
                LogUtils.d(TAG, "[xiaomi interstitial ad posId] " + mPosId);
                mLoadingAd = true;
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad";
                info.scene = mScene;
                info.adType = AdType.FULLSCREEN_VIDEO;
                info.adPlat = AdPlatform.XIAOMI_AD;
                info.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(info);

                MMAdConfig adConfig = new MMAdConfig();
                adConfig.supportDeeplink = true;
                // The image and view sizes are fixed at 1080x1920 whatever the orientation; only
                // interstitialOrientation follows the game's landscape flag.
                adConfig.imageHeight = 1920;
                adConfig.imageWidth = 1080;
                adConfig.viewWidth = 1080;
                adConfig.viewHeight = 1920;
                if (ZeusSDK.getInstance().isLandscapeGame()) {
                    adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
                } else {
                    adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
                }
                adConfig.setInsertActivity(mReference.get());
                mMMAdFullScreenInterstitial.load(adConfig, mLoadInterstitialAdListener);
                if (mHandler != null) {
                    // If neither SDK load callback arrives within 8000 ms, the handler clears
                    // mLoading and fails the waiting listener. Each callback removes this message
                    // when it fires.
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000L);
                }
                mLoading = true;
            } else {
                if (null != mOnAdLoadListener) {
                    mOnAdLoadListener.onAdError(-1, "activity is null");
                    mOnAdLoadListener = null;
                }
            }
        } else {
            LogUtils.e(TAG, "[xiaomi interstitial ad is destroy] " );
            if (null != listener) {
                listener.onAdError(-1, "xiaomi interstitial ad is destroy");
            }
        }

    }

    @Override
    public void show(Activity activity, String scene) {
        // The scene is saved even when the ad is not ready, so later callbacks and events report
        // this scene.
        this.mScene = scene;
        if (mMMAdFullScreenInterstitial != null
                && mInterstitialAd != null && mReady) {
            LogUtils.d(TAG, "[to show xiaomi interstitial ad] ");
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "call_show_ad";
            info.scene = mScene;
            info.adType = AdType.FULLSCREEN_VIDEO;
            info.adPlat = AdPlatform.XIAOMI_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
            // The interaction listener is attached just before showing, so the show, click and
            // close callbacks belong to this ad object.
            mInterstitialAd.setInteractionListener(mShowInterstitialAdListener);
            mInterstitialAd.showAd(activity);
            // Cleared at once rather than in onAdShown. A second show() before the ad appears then
            // hits the not-ready branch instead of showing the same ad twice.
            mReady = false;
        } else {
            if (null != mListener) {
                mListener.onAdError(-1, "xiaomi interstitial ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // With the loader null, any later load() (including the delayed reload after a close)
        // takes the destroyed branch; load(null) then only logs.
        if (mMMAdFullScreenInterstitial != null) {
            mMMAdFullScreenInterstitial = null;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.onDestroy();
            mInterstitialAd = null;
        }
        // If the ad is still on screen, the close is reported here, because mListener is cleared
        // below and a later SDK close callback would have no one to notify.
        if (mShowing) {
            if (null != mListener) {
                mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            // Drops any pending LOADING_TIMEOUT so it cannot fire after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
        if (mReference != null) {
            mReference.clear();
            mReference = null;
        }
    }

    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mLoadInterstitialAdListener =
            new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                    LogUtils.d(TAG, "[xiaomi interstitial ad onFullScreenInterstitialAdLoaded] " + ad);
                    mInterstitialAd = ad;
                    if (mHandler != null) {
                        // Cancels the pending timeout, so a load that succeeds within 8 s is never
                        // also reported as a timeout error.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    mReady = true;
                    if (null != mOnAdLoadListener) {
                        mOnAdLoadListener.onAdLoaded();
                        mOnAdLoadListener = null;
                    }
                    // A success that arrives after the timeout has already failed the listener
                    // still logs sdk_request_ad_success, because mLoadingAd is still set.
                    if (mLoadingAd) {
                        AdsEventInfo info = new AdsEventInfo();
                        info.eventName = "sdk_request_ad_success";
                        info.scene = mScene;
                        info.adType = AdType.FULLSCREEN_VIDEO;
                        info.adPlat = AdPlatform.XIAOMI_AD;
                        info.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                }

                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                    LogUtils.e(TAG, "[xiaomi interstitial ad onFullScreenInterstitialAdLoadError] code=" + error.errorCode + ",msg=" + error.errorMessage);
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    // The error goes to the waiting load listener if there is one. Otherwise it
                    // goes to the ad listener, as in the automatic reload after a close, which
                    // calls load(null).
                    if (null != mOnAdLoadListener) {
                        mOnAdLoadListener.onAdError(error.errorCode, error.errorMessage);
                        mOnAdLoadListener = null;
                    } else {
                        if (null != mListener) {
                            mListener.onAdError(error.errorCode, error.errorMessage);
                        }
                    }
                    if (mLoadingAd) {
                        AdsEventInfo info = new AdsEventInfo();
                        info.eventName = "sdk_request_ad_failed";
                        info.scene = mScene;
                        info.adType = AdType.FULLSCREEN_VIDEO;
                        info.adPlat = AdPlatform.XIAOMI_AD;
                        info.adPosId = mPosId;
                        info.msg = "code=" + error.errorCode + ",msg=" + error.errorMessage;
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                }
            };

    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener mShowInterstitialAdListener =
            new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {

                @Override
                public void onAdShown(MMFullScreenInterstitialAd ad) {
                    LogUtils.d(TAG, "[xiaomi interstitial ad onAdShow] ");
                    // Removes any leftover timeout so it cannot report a load error while the ad
                    // is on screen.
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    mReady = false;
                    if (null != mListener) {
                        mListener.onAdShow(AdPlatform.XIAOMI_AD, mScene);
                    }
                    // Set after onAdShow is delivered. From here until the close, load() refuses
                    // and isReady() returns false.
                    mShowing = true;

                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "show_ad";
                    info.scene = mScene;
                    info.adType = AdType.FULLSCREEN_VIDEO;
                    info.adPlat = AdPlatform.XIAOMI_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }

                @Override
                public void onAdClicked(MMFullScreenInterstitialAd ad) {
                    LogUtils.d(TAG, "[xiaomi interstitial ad onAdClicked] ");
                    if (null != mListener) {
                        mListener.onAdClick(AdPlatform.XIAOMI_AD, mScene);
                    }
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "click_ad";
                    info.scene = mScene;
                    info.adType = AdType.FULLSCREEN_VIDEO;
                    info.adPlat = AdPlatform.XIAOMI_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }

                @Override
                public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                    LogUtils.d(TAG, "[xiaomi interstitial ad onAdVideoComplete] ");
                }

                @Override
                public void onAdClosed(MMFullScreenInterstitialAd ad) {
                    LogUtils.d(TAG, "[xiaomi interstitial ad onAdClosed] ");
                    if (null != mListener) {
                        mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
                    }
                    // Cleared before scheduling the reload; otherwise the delayed load(null) would
                    // be rejected as showing.
                    mShowing = false;
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // With a null listener, a success here only sets mReady, and a load
                            // error is reported through mListener by the load-error callback.
                            load(null);

                        }
                    }, 5000L); // 关闭5秒后自动加载广告
                }

                @Override
                public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                    LogUtils.d(TAG, "[xiaomi interstitial ad onAdVideoComplete] ");
                }

                @Override
                public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMessage) {
                    // Only the error is forwarded, and the flags stay as they are. mReady is
                    // already false from show(), so the next load() makes a new request.
                    LogUtils.e(TAG, "[xiaomi interstitial ad onAdRenderFail] ");
                    if (null != mListener) {
                        mListener.onAdError(errorCode, errorMessage);
                    }
                }
            };
}
