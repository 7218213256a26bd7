/*
 * Wraps a full-screen interstitial from the mediation SDK behind the IInterstitialAd interface.
 * load() requests an ad, the load listener stores it and marks it ready, and show() displays it
 * through the interaction listener, which reports show, click and close to the registered
 * IInterstitialAdListener. The flags mLoading, mReady and mShowing decide which calls are
 * accepted, and a main-looper handler clears mLoading if the SDK stays silent for eight seconds.
 * When show() gets isReward true, the close callback turns a recorded click into onAdReward, or
 * else onAdRewardFailed. Five seconds after each close the next ad is loaded with no listener, and
 * each step also sends an analytics event.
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
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

public class MiInterstitialAd implements IInterstitialAd {

    private static final String TAG = MiInterstitialAd.class.getName();

    /**
     * Loader created in the constructor; it is null if creation threw or after destroy(), and
     * load() then reports the ad as destroyed.
     */
    private MMAdFullScreenInterstitial mMMAdFullScreenInterstitial;
    /**
     * Ad handed over by the load callback and kept until destroy(); mReady, not this field, says
     * whether it can still be shown.
     */
    private MMFullScreenInterstitialAd mInterstitialAd;
    private IInterstitialAdListener mListener;
    /**
     * Holds the constructing activity without keeping it alive; load() refuses to request once it
     * is cleared or collected.
     */
    private WeakReference<Activity> mReference;
    private Handler mHandler;
    /**
     * Listener of the load() call in progress; the load callbacks call it once and then null it.
     */
    private OnAdLoadListener mOnAdLoadListener;
    private String mScene;
    private String mPosId;
    /**
     * True from the request in load() until its result, so the success and failure analytics
     * events are sent only for requests started here.
     */
    private boolean mLoadingAd;
    /**
     * Reward mode of the last show(), read by onAdShown and by the delayed reward check after
     * close.
     */
    private boolean mIsReward;

    /**
     * True from a successful load until show() starts or onAdShown fires.
     */
    private boolean mReady = false;
    /**
     * True from onAdShown until onAdClosed or destroy(); blocks isReady() and load() meanwhile.
     */
    private boolean mShowing = false;
    /**
     * Set by a click during the current show and reset by show() and by the reward check after
     * close.
     */
    private boolean mOnReward = false;
    /**
     * True from a request until its callback or the eight-second timeout, so a second load() in
     * that window gets an error instead of a second request.
     */
    private boolean mLoading = false;
    private static final int LOADING_TIMEOUT = 1;

    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";

    public MiInterstitialAd(Activity activity, String posId) {
        mReference = new WeakReference<>(activity);
        mPosId = posId;
        try {
            // Any exception here leaves the loader null, so later load() and show() calls fail
            // with errors instead of throwing.
            mMMAdFullScreenInterstitial = new MMAdFullScreenInterstitial(activity, mPosId);
            mMMAdFullScreenInterstitial.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bound to the main looper, so the timeout flag is cleared on the main thread whatever
        // thread built this object.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Clears the loading flag when the SDK does not answer in time
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // A showing ad is never reported ready, even while the SDK objects are still set.
        if (mShowing) {
            return false;
        }
        boolean ready = mMMAdFullScreenInterstitial != null && mInterstitialAd != null && mReady;
        if (ready) {
            LogUtils.d(TAG, "[xiaomi interstitial ad is ready] " + ready);
        }
        return ready;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // The checks run in a fixed order: destroyed, showing, already loaded (reported as loaded
        // at once, with no new request), already loading, no network, no activity.
        if (mMMAdFullScreenInterstitial != null) {
            if (mShowing) {
                LogUtils.w(TAG, "[xiaomi interstitial ad is showing] ");
                if (listener != null) {
                    listener.onAdError(-1, "xiaomi interstitial ad is showing");
                }
                return;
            }
            if (mInterstitialAd != null && mReady) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
                return;
            }
            if (mLoading) {
                LogUtils.w(TAG, "[xiaomi interstitial ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "xiaomi interstitial ad is loading");
                }
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                LogUtils.w(TAG, "[xiaomi interstitial ad load failed] 无网络连接");
                if (listener != null) {
                    listener.onAdError(-1, "无网络连接");
                }
                return;
            }
            // Stored before the activity check so that check can report through the same field and
            // then drop it.
            mOnAdLoadListener = listener;
            if (mReference == null || mReference.get() == null) {
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "activity is null");
                    mOnAdLoadListener = null;
                }
                return;
            }
            LogUtils.d(TAG, "[xiaomi interstitial ad posId] " + mPosId);
            mLoadingAd = true;
            AdsEventInfo requestInfo = new AdsEventInfo();
            requestInfo.eventName = "sdk_request_ad";
            requestInfo.scene = mScene;
            requestInfo.adType = AdType.INTERSTITIAL;
            requestInfo.adPlat = AdPlatform.XIAOMI_AD;
            requestInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(requestInfo);
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            // Image and view sizes are fixed at 1080 by 1920 for both orientations; only
            // interstitialOrientation follows the game orientation.
            adConfig.imageWidth = 1080;
            adConfig.imageHeight = 1920;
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
                // After 8000 ms mLoading is cleared so a new load() can start; a late callback
                // from the old request then reaches whichever load listener is current.
                mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
            }
            mLoading = true;
        } else {
            LogUtils.e(TAG, "[xiaomi interstitial ad is destroy] ");
            if (listener != null) {
                listener.onAdError(-1, "xiaomi interstitial ad is destroy");
            }
        }
    }

    @Override
    public void show(Activity activity, String scene, boolean isReward) {
        mScene = scene;
        mIsReward = isReward;
        // Unlike isReady(), this does not check mShowing; it relies on mReady being cleared during
        // a show.
        boolean ready = mMMAdFullScreenInterstitial != null && mInterstitialAd != null && mReady;
        if (ready) {
            // Each show starts without a click, so a click from an earlier show cannot grant a
            // reward.
            mOnReward = false;
            LogUtils.d(TAG, "[to show xiaomi interstitial ad] ");
            AdsEventInfo callShowInfo = new AdsEventInfo();
            callShowInfo.eventName = "call_show_ad";
            callShowInfo.scene = mScene;
            callShowInfo.adType = AdType.INTERSTITIAL;
            callShowInfo.adPlat = AdPlatform.XIAOMI_AD;
            callShowInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(callShowInfo);
            mInterstitialAd.setInteractionListener(mShowInterstitialAdListener);
            mInterstitialAd.showAd(activity);
            // Cleared right after showAd(), so a second show() before onAdShown gets the not-ready
            // error.
            mReady = false;
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "xiaomi interstitial ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // The loader is only dropped here and never shown again, which makes later load() calls
        // take the destroyed branch.
        if (mMMAdFullScreenInterstitial != null) {
            mMMAdFullScreenInterstitial = null;
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.onDestroy();
            mInterstitialAd = null;
        }
        // If the ad is destroyed while visible, the caller still gets one onAdClose, because
        // onAdClosed will not run after this.
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            // A null token removes every message, including a pending loading timeout.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
        if (mReference != null) {
            mReference.clear();
            mReference = null;
        }
    }

    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mLoadInterstitialAdListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
            LogUtils.d(TAG, "[xiaomi interstitial ad onFullScreenInterstitialAdLoaded] " + ad);
            mInterstitialAd = ad;
            if (mHandler != null) {
                // A result arrived, so the pending eight-second timeout message is no longer
                // needed.
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = true;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }
            if (mLoadingAd) {
                AdsEventInfo successInfo = new AdsEventInfo();
                successInfo.eventName = "sdk_request_ad_success";
                successInfo.scene = mScene;
                successInfo.adType = AdType.INTERSTITIAL;
                successInfo.adPlat = AdPlatform.XIAOMI_AD;
                successInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(successInfo);
            }
            mLoadingAd = false;
        }

        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError error) {
            LogUtils.e(TAG, "[xiaomi interstitial ad onFullScreenInterstitialAdLoadError] " + "code=" + error.errorCode + ",msg=" + error.errorMessage);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // The error goes to the load listener if one waits; otherwise, as in the automatic
            // reload after close, it goes to the ad listener's onAdError.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(error.errorCode, error.errorMessage);
                mOnAdLoadListener = null;
            } else if (mListener != null) {
                mListener.onAdError(error.errorCode, error.errorMessage);
            }
            if (mLoadingAd) {
                AdsEventInfo failInfo = new AdsEventInfo();
                failInfo.eventName = "sdk_request_ad_failed";
                failInfo.scene = mScene;
                failInfo.adType = AdType.INTERSTITIAL;
                failInfo.adPlat = AdPlatform.XIAOMI_AD;
                failInfo.adPosId = mPosId;
                failInfo.msg = "code=" + error.errorCode + ",msg=" + error.errorMessage;
                ZeusAdsAnalytics.adEvent(failInfo);
            }
            mLoadingAd = false;
        }
    };

    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener mShowInterstitialAdListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
        @Override
        public void onAdShown(MMFullScreenInterstitialAd ad) {
            LogUtils.d(TAG, "[xiaomi interstitial ad onAdShow] ");
            // Clears leftover loading state, so a new load() is not refused while this ad is on
            // screen.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = false;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.XIAOMI_AD, mScene);
            }
            // The guide hint toast appears only for reward shows and only when the stored
            // "adguide" flag is true.
            if (mIsReward) {
                boolean enableGuide = ZeusStorageManager.getInstance().getBoolean("adguide");
                if (enableGuide) {
                    ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
                }
            }
            mShowing = true;
            AdsEventInfo showInfo = new AdsEventInfo();
            showInfo.eventName = "show_ad";
            showInfo.scene = mScene;
            showInfo.adType = AdType.INTERSTITIAL;
            showInfo.adPlat = AdPlatform.XIAOMI_AD;
            showInfo.adPosId = mPosId;
            showInfo.isReward = mIsReward;
            ZeusAdsAnalytics.adEvent(showInfo);
        }

        @Override
        public void onAdClicked(MMFullScreenInterstitialAd ad) {
            LogUtils.d(TAG, "[xiaomi interstitial ad onAdClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.XIAOMI_AD, mScene);
            }
            // A click is the only thing that sets this, so a reward show without a click ends in
            // onAdRewardFailed.
            mOnReward = true;
            AdsEventInfo clickInfo = new AdsEventInfo();
            clickInfo.eventName = "click_ad";
            clickInfo.scene = mScene;
            clickInfo.adType = AdType.INTERSTITIAL;
            clickInfo.adPlat = AdPlatform.XIAOMI_AD;
            clickInfo.adPosId = mPosId;
            clickInfo.isReward = mIsReward;
            ZeusAdsAnalytics.adEvent(clickInfo);
        }

        @Override
        public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
            LogUtils.d(TAG, "[xiaomi interstitial ad onAdVideoComplete] ");
        }

        @Override
        public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
            LogUtils.d(TAG, "[xiaomi interstitial ad onAdVideoComplete] ");
        }

        @Override
        public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg) {
            LogUtils.e(TAG, "[xiaomi interstitial ad onAdRenderFail] ");
            if (mListener != null) {
                mListener.onAdError(code, msg);
            }
        }

        @Override
        public void onAdClosed(MMFullScreenInterstitialAd ad) {
            LogUtils.d(TAG, "[xiaomi interstitial ad onAdClosed] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
            }
            // Cleared before the delayed tasks, so the reload five seconds later passes the
            // showing check.
            mShowing = false;
            // After 500 ms, a reward show ends in exactly one of onAdReward or onAdRewardFailed,
            // depending on whether a click was recorded, and the click flag is reset.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsReward) {
                        if (mOnReward) {
                            if (mListener != null) {
                                mListener.onAdReward();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onAdRewardFailed();
                            }
                        }
                        mOnReward = false;
                    }
                }
            }, 500);
            // Preloads the next ad 5000 ms after close; with a null load listener, a failure is
            // reported only through the ad listener's onAdError.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 5 * 1000);
        }
    };

}
