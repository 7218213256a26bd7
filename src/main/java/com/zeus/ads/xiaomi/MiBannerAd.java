/*
 * Shows one banner from the MiMo mediation SDK inside a caller-supplied container and reports
 * load, show, click, close and error events to the listener and to ZeusAdsAnalytics. show prepares
 * a reusable FrameLayout inside the container, creates the SDK banner loader once, then calls
 * loadAd. loadAd requires a 60-second gap since the last close before requesting, and on load it
 * renders the first returned ad. hide tears down the container and rendered ad, and stamps the
 * close time only if the ad was actually shown. destroy also drops the listener and loader.
 */
package com.zeus.ads.xiaomi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.List;

public class MiBannerAd implements IBannerAd {

    private static final String TAG = MiBannerAd.class.getName();

    private String mPosId;
    private String mScene;
    /**
     * Loader created on the first show and reused across shows; mMmBannerAd holds the ad currently
     * rendered from its latest load.
     */
    private MMAdBanner mBannerAd;
    private MMBannerAd mMmBannerAd;
    /**
     * True only between the SDK's onAdShow and the next hide, so close events and the cooldown
     * stamp apply only to banners that really appeared.
     */
    private boolean mShowing;
    /**
     * Set when a request starts and cleared by whichever callback ends it, so each request sends
     * at most one success or failure analytics event.
     */
    private boolean mLoadingAd;
    /**
     * Time in milliseconds of the last hide of a shown banner; its starting value of 0 lets the
     * first load pass the cooldown.
     */
    private long mCloseBannerTime;

    private FrameLayout mBannerContainer;
    private ViewGroup mContainer;

    private IBannerAdListener mListener;

    public MiBannerAd(Activity activity, String posId) {
        this.mPosId = posId;
    }

    @Override
    public void setAdListener(IBannerAdListener adListener) {
        this.mListener = adListener;
    }

    @Override
    public void setAdScene(String scene) {
        this.mScene = scene;
    }

    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        this.mScene = scene;
        // Reset on each show, so a close is reported only for a banner that appears during this
        // attempt.
        this.mShowing = false;
        this.mContainer = container;
        // Banner广告展示
        if (container != null) {
            try {
                if (mBannerContainer == null) {
                    mBannerContainer = new FrameLayout(activity);
                }
                // The wrapper is kept across shows and detached from any earlier parent first,
                // because a view can have only one parent and addView would otherwise throw.
                if (mBannerContainer.getParent() != null) {
                    ((ViewGroup) (mBannerContainer.getParent())).removeView(mBannerContainer);
                }
                mBannerContainer.removeAllViews();
                // 添加视图
                mContainer.removeAllViews();
                mContainer.setVisibility(View.VISIBLE);
                // Landscape games get a wrapper half the screen width, so a 1920 px width gives
                // 960 px. Portrait wraps the banner's own size. Both are centered horizontally.
                if (ZeusSDK.getInstance().isLandscapeGame()) {
                    int width = mContainer.getResources().getDisplayMetrics().widthPixels / 2;
                    FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                    mContainer.addView(mBannerContainer, lp1);
                } else {
                    FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                    mContainer.addView(mBannerContainer, lp1);
                }
            } catch (Exception e) {
                // Layout errors are only printed; loading still goes ahead with whatever wrapper
                // exists.
                e.printStackTrace();
            }
        }
        // The SDK loader is built and onCreate is called once, then reused until destroy clears
        // it.
        if (mBannerAd == null) {
            mBannerAd = new MMAdBanner(activity, mPosId);
            mBannerAd.onCreate();
        }
        loadAd(activity);
    }

    public void loadAd(Activity activity) {
        long now = System.currentTimeMillis();
        long diff = now - mCloseBannerTime;
        // For example, a banner closed at time T and shown again at T + 45 s gives a diff of
        // 45000, below 60000, so the request is refused with an error; at T + 61 s it proceeds.
        if (diff < 60 * 1000) {
            // 小米banner广告，必须60秒才能展示一次
            String tips = "小米Banner广告展示必须间隔60s以上";
            LogUtils.e(TAG, tips);
            if (mListener != null) {
                mListener.onAdError(-1, tips);
            }
            return;
        }
        // With a null container on the very first show, mBannerContainer stays null, and the
        // request is refused here with a params error.
        if (mBannerAd == null || TextUtils.isEmpty(mPosId) || mBannerContainer == null) {
            if (mListener != null) {
                mListener.onAdError(-1, "xiaomi banner params error");
            }
            return;
        }
        LogUtils.d(TAG, "[xiaomi banner ad posId] " + mPosId);
        // 拉取广告
        mLoadingAd = true;
        // A request event is recorded before the SDK call and is later paired with one success or
        // failed event.
        AdsEventInfo ei = new AdsEventInfo();
        ei.eventName = "sdk_request_ad";
        ei.scene = mScene;
        ei.adType = AdType.BANNER;
        ei.adPlat = AdPlatform.XIAOMI_AD;
        ei.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(ei);
        //构建广告信息
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;          // 支持deeplink
        config.imageWidth = 640;                // 图片宽度，单位px
        config.imageHeight = 320;               // 图片高度，单位px
        config.viewWidth = 600;                 // 广告容器宽度，单位px
        config.viewHeight = 90;                 // 广告容器高度，单位px
        config.setBannerContainer(mBannerContainer); // 展示广告的container
        config.setBannerActivity(activity);         // activity实例
        mBannerAd.load(config, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> ads) {
                // An empty list and a null first element are both reported as the same
                // list-is-null error.
                if (ads == null || ads.size() <= 0) {
                    LogUtils.e(TAG, "[xiaomi banner ad failed] ");
                    if (mListener != null) {
                        mListener.onAdError(-1, "xiaomi banner ad list is null");
                    }
                    if (mLoadingAd) {
                        AdsEventInfo ei = new AdsEventInfo();
                        ei.eventName = "sdk_request_ad_failed";
                        ei.scene = mScene;
                        ei.adType = AdType.BANNER;
                        ei.adPlat = AdPlatform.XIAOMI_AD;
                        ei.adPosId = mPosId;
                        ei.msg = "xiaomi banner ad list is null";
                        ZeusAdsAnalytics.adEvent(ei);
                    }
                    mLoadingAd = false;
                    return;
                }
                // Only the first returned ad is used; any others are ignored.
                mMmBannerAd = ads.get(0);
                if (mMmBannerAd == null) {
                    LogUtils.e(TAG, "[xiaomi banner ad failed] ");
                    if (mListener != null) {
                        mListener.onAdError(-1, "xiaomi banner ad list is null");
                    }
                    if (mLoadingAd) {
                        AdsEventInfo ei = new AdsEventInfo();
                        ei.eventName = "sdk_request_ad_failed";
                        ei.scene = mScene;
                        ei.adType = AdType.BANNER;
                        ei.adPlat = AdPlatform.XIAOMI_AD;
                        ei.adPosId = mPosId;
                        ei.msg = "xiaomi banner ad list is null";
                        ZeusAdsAnalytics.adEvent(ei);
                    }
                    mLoadingAd = false;
                    return;
                }
                LogUtils.d(TAG, "[xiaomi banner ad onAdLoad] ");
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
                if (mLoadingAd) {
                    AdsEventInfo ei = new AdsEventInfo();
                    ei.eventName = "sdk_request_ad_success";
                    ei.scene = mScene;
                    ei.adType = AdType.BANNER;
                    ei.adPlat = AdPlatform.XIAOMI_AD;
                    ei.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(ei);
                }
                mLoadingAd = false;
                // The ad is shown right after loading; callers have no separate show step.
                mMmBannerAd.show(new MMBannerAd.AdBannerActionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtils.d(TAG, "[xiaomi banner ad onAdShow] ");
                        mShowing = true;
                        if (mListener != null) {
                            mListener.onAdShow(AdPlatform.XIAOMI_AD, mScene);
                        }
                        AdsEventInfo ei = new AdsEventInfo();
                        ei.eventName = "show_ad";
                        ei.scene = mScene;
                        ei.adType = AdType.BANNER;
                        ei.adPlat = AdPlatform.XIAOMI_AD;
                        ei.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(ei);
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtils.d(TAG, "[xiaomi banner ad onAdClicked] ");
                        if (mListener != null) {
                            mListener.onAdClick(AdPlatform.XIAOMI_AD, mScene);
                        }
                        AdsEventInfo ei = new AdsEventInfo();
                        ei.eventName = "click_ad";
                        ei.scene = mScene;
                        ei.adType = AdType.BANNER;
                        ei.adPlat = AdPlatform.XIAOMI_AD;
                        ei.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(ei);
                    }

                    @Override
                    public void onAdDismissed() {
                        LogUtils.d(TAG, "[xiaomi banner ad onAdDismissed] ");
                        // When the user dismisses the banner, hide runs the normal close path,
                        // including the cooldown stamp.
                        hide();
                    }

                    @Override
                    public void onAdRenderFail(int code, String msg) {
                        if (mListener != null) {
                            mListener.onAdError(code, "[onAdRenderFail] " + msg);
                        }
                    }
                });
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                // Load failures forward the SDK's code and message to the listener and, for an
                // active request, to analytics.
                LogUtils.e(TAG, "[xiaomi banner ad onError] code=" + error.errorCode + ",msg=" + error.errorMessage);
                if (mListener != null) {
                    mListener.onAdError(error.errorCode, error.errorMessage);
                }
                if (mLoadingAd) {
                    AdsEventInfo ei = new AdsEventInfo();
                    ei.eventName = "sdk_request_ad_failed";
                    ei.scene = mScene;
                    ei.adType = AdType.BANNER;
                    ei.adPlat = AdPlatform.XIAOMI_AD;
                    ei.adPosId = mPosId;
                    ei.msg = "code=" + error.errorCode + ",msg=" + error.errorMessage;
                    ZeusAdsAnalytics.adEvent(ei);
                }
                mLoadingAd = false;
            }
        });
    }

    @Override
    public void hide() {
        // The container reference is cleared, so a second hide does not touch the views again, and
        // the next show supplies a container anew.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            mContainer = null;
        }
        // The close is reported and the 60-second cooldown starts only if the banner was actually
        // displayed; hiding a banner that never appeared leaves the timer unchanged.
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
            }
            mCloseBannerTime = System.currentTimeMillis();
        }
        if (mMmBannerAd != null) {
            try {
                // Errors from the SDK destroy call are caught so hide still finishes and clears
                // the reference.
                mMmBannerAd.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMmBannerAd = null;
        }
    }

    @Override
    public void destroy() {
        hide();
        // After destroy the listener is null, so late SDK callbacks reach no caller. The loader
        // reference is also dropped, so a later show creates a new one.
        mListener = null;
        if (mBannerAd != null) {
            mBannerAd = null;
        }
    }

}
