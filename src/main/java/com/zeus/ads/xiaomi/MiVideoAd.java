/*
 * Drives the Xiaomi mediation reward video for one ad position behind IRewardVideoAd. load runs
 * guard checks, starts an SDK request and arms an 8-second timeout on a main-thread Handler.
 * mLoadRewardVideoAdListener then stores the ad and sets mReady, or reports the error, to a
 * one-shot OnAdLoadListener. show hands the ad to the SDK with mShowRewardVideoAdListener, which
 * forwards events, decides the reward on close and reloads later. The flags mLoading, mReady,
 * mShowing and mOnReward are shared by all of these, and each step sends an AdsEventInfo through
 * ZeusAdsAnalytics.
 */
package com.zeus.ads.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

public class MiVideoAd implements IRewardVideoAd {
    private static final String TAG = MiVideoAd.class.getName();

    /**
     * Weak, so this object does not keep the activity alive; load needs it for
     * setRewardVideoActivity, and once it is cleared load fails with "activity is null".
     */
    private WeakReference<Activity> mReference;
    private MMAdRewardVideo mMMAdRewardVideo;
    /**
     * The loaded ad, set only by the load callback and released with onDestroy in destroy.
     */
    private MMRewardVideoAd mRewardVideoAd;

    private IRewardVideoAdListener mListener;
    /**
     * Pending load caller; cleared after the first of loaded, error or timeout, so it hears at
     * most one outcome.
     */
    private OnAdLoadListener mOnAdLoadListener;
    private String mPosId;
    private String mScene;
    /**
     * mReady marks a loaded ad not yet shown, mShowing runs from onAdShown to close or destroy,
     * and mLoading runs from request to result or timeout.
     */
    private boolean mReady = false;
    private boolean mShowing = false;
    private boolean mLoading = false;
    /**
     * Set only when this object issues a request; the success or failure event is sent once per
     * request. The timeout does not clear it, so a late result still sends its event.
     */
    private boolean mLoadingAd;
    private boolean mOnReward = false;

    /**
     * What value of the timeout message the Handler switches on.
     */
    private static final int LOADING_TIMEOUT = 1;
    private Handler mHandler;

    public MiVideoAd(Activity activity, String posId) {
        this.mReference = new WeakReference<>(activity);
        this.mPosId = posId;
        try {
            // Uses the application context. If this constructor throws, the field stays null, so
            // isReady is false and every load reports the destroyed error.
            mMMAdRewardVideo = new MMAdRewardVideo(activity.getApplication(), mPosId);
            mMMAdRewardVideo.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bound to the main looper, so the timeout runs on the main thread whatever thread built
        // this object.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case LOADING_TIMEOUT:
                        // Clears mLoading so a new load can start. The SDK request is not
                        // cancelled: a late success still stores the ad and sets mReady, but the
                        // caller has already had error -1.
                        mLoading = false;
                        if (null != mOnAdLoadListener) {
                            mOnAdLoadListener.onAdError(-1, "xiaomi reward video ad load timeout");
                            mOnAdLoadListener = null;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void setAdListener(IRewardVideoAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        this.mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Checked first, so an ad being shown is never reported ready even while the SDK objects
        // exist.
        if (mShowing) {
            return false;
        }
        if (mMMAdRewardVideo == null || mRewardVideoAd == null) {
            return false;
        }
        if (mReady) {
            LogUtils.d(TAG, "[xiaomi reward video ad is ready] " + true);
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // Guard order: destroyed, showing, already loaded, loading, no network. Each early exit
        // answers only the given listener and leaves mOnAdLoadListener untouched; all local
        // failures use code -1.
        if (null != mMMAdRewardVideo) {
            if (mShowing) {
                LogUtils.w(TAG, "[xiaomi reward video ad is showing] ");
                if (null != listener) {
                    listener.onAdError(-1, "xiaomi reward video ad is showing");
                }
                return;
            }
            // An ad already loaded and unshown gets an immediate onAdLoaded with no new request.
            if (mRewardVideoAd != null && mReady) {
                if (null != listener) {
                    listener.onAdLoaded();
                }
                return;
            }
            // A second load while one is pending gets an error, and the first caller's listener is
            // kept.
            if (mLoading) {
                LogUtils.w(TAG, "[xiaomi reward video ad is loading] " + mPosId);
                if (null != listener) {
                    listener.onAdError(-1, "xiaomi reward video ad is loading");
                }
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                LogUtils.w(TAG, "[xiaomi reward video ad load failed] 无网络连接");
                if (null != listener) {
                    listener.onAdError(-1, "无网络连接");
                }
                return;
            }
            // Stored before the activity check so the else branch below can report through it and
            // clear it.
            this.mOnAdLoadListener = listener;
            if (mReference != null && mReference.get() != null) {
                LogUtils.d(TAG, "[xiaomi reward video ad posId] " + mPosId);
                mLoadingAd = true;
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad";
                info.scene = mScene;
                info.adType = AdType.VIDEO;
                info.adPlat = AdPlatform.XIAOMI_AD;
                info.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(info);

                MMAdConfig adConfig = new MMAdConfig();
                // Fixed portrait sizes, 1080 by 1920, for both the image and the view.
                adConfig.supportDeeplink = true;
                adConfig.imageHeight = 1920;
                adConfig.imageWidth = 1080;
                adConfig.viewWidth = 1080;
                adConfig.viewHeight = 1920;
                adConfig.setRewardVideoActivity(mReference.get());
                mMMAdRewardVideo.load(adConfig, mLoadRewardVideoAdListener);
                if (mHandler != null) {
                    // Armed after the request starts; both load callbacks cancel it, and otherwise
                    // it fires after 8000 ms.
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
            LogUtils.e(TAG, "[xiaomi reward video ad is destroy] ");
            if (null != listener) {
                listener.onAdError(-1, "xiaomi reward video ad is destroy");
            }
        }
    }

    @Override
    public void show(Activity activity, String scene) {
        // Stored even when not ready, so later callbacks and events use the newest scene.
        this.mScene = scene;
        if (mMMAdRewardVideo != null && mRewardVideoAd != null && mReady) {
            // The reward state is reset for each show; the SDK's reward callback sets it again.
            mOnReward = false;
            LogUtils.d(TAG, "[to show xiaomi reward video ad] ");
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "call_show_ad";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.XIAOMI_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
            // The interaction listener is attached before showAd so no show event is missed.
            mRewardVideoAd.setInteractionListener(mShowRewardVideoAdListener);
            mRewardVideoAd.showAd(activity);
            // Cleared right after showAd, so a second show or isReady before onAdShown sees the ad
            // as not ready; mShowing only becomes true in onAdShown.
            mReady = false;
        } else {
            // This failure goes to the ad listener, since show has no load listener.
            if (null != mListener) {
                mListener.onAdError(-1, "xiaomi reward video ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // Only the loaded ad gets onDestroy; the request object is just dropped. Afterwards
        // isReady is false and load reports the destroyed error.
        if (mMMAdRewardVideo != null) {
            mMMAdRewardVideo = null;
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.onDestroy();
            mRewardVideoAd = null;
        }
        // When destroyed during a show, the listener still gets a close, with no reward result,
        // before it is cleared.
        if (mShowing) {
            if (null != mListener) {
                mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            // Removes a pending timeout. The 5-second reload is scheduled through ZeusSDK, not
            // this Handler, so it still runs; with no SDK object and a null listener, it only
            // logs.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
        if (mReference != null) {
            mReference.clear();
            mReference = null;
        }
    }

    private MMAdRewardVideo.RewardVideoAdListener mLoadRewardVideoAdListener =
            new MMAdRewardVideo.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                    LogUtils.d(TAG, "[xiaomi reward video ad onRewardVideoAdLoaded] " + ad);
                    mRewardVideoAd = ad;
                    if (mHandler != null) {
                        // Cancels the timeout so it cannot also report an error for this request.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    mReady = true;
                    // The pending caller hears success once and is then forgotten.
                    if (null != mOnAdLoadListener) {
                        mOnAdLoadListener.onAdLoaded();
                        mOnAdLoadListener = null;
                    }
                    if (mLoadingAd) {
                        AdsEventInfo info = new AdsEventInfo();
                        info.eventName = "sdk_request_ad_success";
                        info.scene = mScene;
                        info.adType = AdType.VIDEO;
                        info.adPlat = AdPlatform.XIAOMI_AD;
                        info.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                }

                @Override
                public void onRewardVideoAdLoadError(MMAdError error) {
                    LogUtils.e(TAG, "[xiaomi reward video ad onRewardVideoAdLoadError] code=" + error.errorCode + ",msg=" + error.errorMessage);
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    // The pending caller gets the error first; with none, it goes to the ad
                    // listener. For example, the automatic reload after close passes null, so its
                    // failure reaches mListener.onAdError.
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
                        info.adType = AdType.VIDEO;
                        info.adPlat = AdPlatform.XIAOMI_AD;
                        info.adPosId = mPosId;
                        info.msg = "code=" + error.errorCode + ",msg=" + error.errorMessage;
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                }
            };

    private MMRewardVideoAd.RewardVideoAdInteractionListener mShowRewardVideoAdListener =
            new MMRewardVideoAd.RewardVideoAdInteractionListener() {

                @Override
                public void onAdShown(MMRewardVideoAd ad) {
                    LogUtils.d(TAG, "[xiaomi reward video ad onAdShow] ");
                    if (mHandler != null) {
                        // Removes any timeout still queued, since an ad on screen ends any pending
                        // load.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    mLoading = false;
                    mReady = false;
                    if (null != mListener) {
                        mListener.onAdShow(AdPlatform.XIAOMI_AD, mScene);
                        mListener.onVideoPlayStart();
                    }
                    // Set only after the listener calls, so isReady and load treat the ad as
                    // showing from here until close.
                    mShowing = true;

                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "show_ad";
                    info.scene = mScene;
                    info.adType = AdType.VIDEO;
                    info.adPlat = AdPlatform.XIAOMI_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }

                @Override
                public void onAdClicked(MMRewardVideoAd ad) {
                    LogUtils.d(TAG, "[xiaomi reward video ad onAdClicked] ");
                    if (null != mListener) {
                        mListener.onAdClick(AdPlatform.XIAOMI_AD, mScene);
                    }
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "click_ad";
                    info.scene = mScene;
                    info.adType = AdType.VIDEO;
                    info.adPlat = AdPlatform.XIAOMI_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd ad) {
                    LogUtils.d(TAG, "[xiaomi reward video ad onAdVideoComplete] ");
                    if (null != mListener) {
                        mListener.onVideoPlayFinish();
                    }
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "play_finish";
                    info.scene = mScene;
                    info.adType = AdType.VIDEO;
                    info.adPlat = AdPlatform.XIAOMI_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd ad) {
                    // Only logs; whether a reward follows still depends on onAdReward having set
                    // mOnReward before close.
                    LogUtils.d(TAG, "[xiaomi reward video ad onAdVideoSkipped] ");
                }

                @Override
                public void onAdReward(MMRewardVideoAd ad) {
                    LogUtils.d(TAG, "[xiaomi reward video ad onAdReward] ");
                    // Only recorded here; the game hears the result when the ad closes.
                    mOnReward = true;
                }

                @Override
                public void onAdClosed(MMRewardVideoAd ad) {
                    LogUtils.d(TAG, "[xiaomi reward video ad onAdClosed] ");
                    if (null != mListener) {
                        mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
                        // The reward is decided on close, from whether the SDK granted it during
                        // this show.
                        if (mOnReward) {
                            mListener.onAdReward();
                        } else {
                            mListener.onAdRewardFailed();
                        }
                    }
                    // Reset together with mShowing so the next load and show start from a clean
                    // state.
                    mOnReward = false;
                    mShowing = false;
                    // The reload goes through load's guards, so it does nothing if an ad is ready
                    // or loading. Because it passes null, its result reaches the game only on
                    // failure, through mListener.
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            load(null);
                        }
                    }, 5000L); // 关闭5秒后自动加载广告
                }

                @Override
                public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                    // Forwarded to the ad listener only; mShowing, mReady and mOnReward are left
                    // as they are.
                    LogUtils.e(TAG, "[xiaomi reward video ad onAdError] code=" + error.errorCode + ",msg=" + error.errorMessage);
                    if (null != mListener) {
                        mListener.onAdError(error.errorCode, error.errorMessage);
                    }
                }
            };
}
