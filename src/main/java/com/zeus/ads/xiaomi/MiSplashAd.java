/*
 * Wraps the Xiaomi mediation splash SDK. Nothing is requested until show(), which builds a new
 * MMAdSplash for the stored position id and loads it with a config naming the activity and
 * container, leaving the SDK to render and dismiss the splash itself. SDK callbacks become
 * ISplashAdListener calls and analytics events, with mLoadingAd making sure one request records at
 * most one success or failure event. After destroy() drops the SDK object and the listener,
 * callbacks only log and record analytics.
 */
package com.zeus.ads.xiaomi;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.log.api.LogUtils;

public class MiSplashAd implements ISplashAd {
    private static final String TAG = MiSplashAd.class.getName();
    private ISplashAdListener mListener;
    private MMAdSplash mSplashAd;
    private String mPosId;
    /**
     * Set when a request starts and cleared by the first outcome (show, error or exception), so
     * only that outcome records a request success or failure event.
     */
    private boolean mLoadingAd;
    private String mScene;
    /**
     * Passed to the SDK as splashAdTimeOut for each request.
     */
    private static final int FETCH_TIME_OUT = 5000;

    /**
     * Only stores the id and scene; the activity is not used here, and no SDK work happens until
     * show().
     */
    public MiSplashAd(Activity activity, String posId, String scene) {
        mPosId = posId;
        mScene = scene;
    }

    /**
     * Called once per show(); each call creates and loads a new MMAdSplash, replacing any earlier
     * one in mSplashAd. The request event is recorded before the SDK object is built, so a
     * construction failure still pairs it with a failure event in the catch block.
     */
    private void init(final Activity activity, ViewGroup viewGroup, final String posId) {
        try{
            LogUtils.d(TAG, "[xiaomi splash ad id] " +posId);
            mLoadingAd = true;
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "sdk_request_ad";
            info.scene = mScene;
            info.adType = AdType.SPLASH;
            info.adPlat = AdPlatform.XIAOMI_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
            mSplashAd = new MMAdSplash(activity, posId);
            mSplashAd.onCreate();
            MMAdConfig adConfig = new MMAdConfig();
            // Image and view sizes are both 1080 by 1920, and the activity and container let the
            // SDK show the splash directly once it has loaded.
            adConfig.supportDeeplink = true;
            adConfig.imageHeight = 1920;
            adConfig.imageWidth = 1080;
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
            adConfig.splashAdTimeOut = FETCH_TIME_OUT;
            adConfig.setSplashActivity(activity);
            adConfig.setSplashContainer(viewGroup);
            mSplashAd.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
                @Override
                public void onAdSkip() {
                    LogUtils.d(TAG, "[xiaomi splash ad onAdSkip] ");
                    if (mListener != null) {
                        mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
                    }
                }
                @Override
                public void onError(MMAdError error) {
                    LogUtils.e(TAG, "[xiaomi splash ad onAdFailed] " +
                            "code=" + error.errorCode + ",msg=" + error.errorMessage);
                    if (mListener != null) {
                        mListener.onAdError(error.errorCode, error.errorMessage);
                    }
                    if (mLoadingAd) {
                        AdsEventInfo info = new AdsEventInfo();
                        info.eventName = "sdk_request_ad_failed";
                        info.scene = mScene;
                        info.adType = AdType.SPLASH;
                        info.adPlat = AdPlatform.XIAOMI_AD;
                        info.adPosId = mPosId;
                        info.msg = "code=" + error.errorCode + ",msg=" + error.errorMessage;
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                }
                @Override
                public void onAdShow() {
                    LogUtils.d(TAG, "[xiaomi splash ad onAdShow] ");
                    if (mLoadingAd) {
                        AdsEventInfo info = new AdsEventInfo();
                        info.eventName = "sdk_request_ad_success";
                        info.scene = mScene;
                        info.adType = AdType.SPLASH;
                        info.adPlat = AdPlatform.XIAOMI_AD;
                        info.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                    if (mListener != null) {
                        mListener.onAdLoaded();
                        mListener.onAdShow(AdPlatform.XIAOMI_AD, mScene);
                    }
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "show_ad";
                    info.scene = mScene;
                    info.adType = AdType.SPLASH;
                    info.adPlat = AdPlatform.XIAOMI_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }
                @Override
                public void onAdClicked() {
                    LogUtils.d(TAG, "[xiaomi splash ad onAdClicked] ");
                    if (mListener != null) {
                        mListener.onAdClick(AdPlatform.XIAOMI_AD, mScene);
                    }
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "click_ad";
                    info.scene = mScene;
                    info.adType = AdType.SPLASH;
                    info.adPlat = AdPlatform.XIAOMI_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }

                @Override
                public void onAdDismissed() {
                    LogUtils.d(TAG, "[xiaomi splash ad onAdDismissed] ");
                    if (mListener != null) {
                        mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            if (mListener != null) {
                mListener.onAdError(-1, e.getMessage());
            }
            if (mLoadingAd) {
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad_failed";
                info.scene = mScene;
                info.adType = AdType.SPLASH;
                info.adPlat = AdPlatform.XIAOMI_AD;
                info.adPosId = mPosId;
                info.msg = "msg=" + e.getMessage();
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }
    }

    @Override
    public void setAdListener(ISplashAdListener listener) {
        mListener = listener;
    }

    @Override
    public void show(final Activity activity, ViewGroup container, int timeout, String scene) {
        // mScene is overwritten before init so every event of this request carries the scene given
        // at show time.
        mScene = scene;
        init(activity, container,  mPosId);
    }

    @Override
    public void destroy() {
        // Only the references are dropped; with mListener null, later SDK callbacks still log and
        // record analytics but notify nobody.
        if (mSplashAd != null) {
            mSplashAd = null;
        }
        mListener = null;
    }
}
