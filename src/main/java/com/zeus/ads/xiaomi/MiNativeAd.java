/*
 * Wraps the Xiaomi mediation template SDK as a native ad. load() requests one template ad that
 * renders into an internal FrameLayout, show() moves that layout into a caller's container and
 * starts display, and hide() and destroy() detach and release it. Flags shared by these methods
 * and the SDK callbacks gate each step: mLoading blocks overlapping requests until a callback or
 * the 8000 ms timeout arrives, mReady marks a loaded ad not yet shown, and mShowing blocks loading
 * and readiness while an ad is on screen. Analytics events record request, success, failure, show
 * and click, and each dismissal schedules a new preload.
 */
package com.zeus.ads.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.util.List;

public class MiNativeAd implements INativeAd {
    private static final String TAG = MiNativeAd.class.getName();
    private INativeAdListener mListener;
    private ViewGroup mContainer;
    /**
     * Long-lived layout handed to the SDK as the template container on every load; show() moves it
     * into the caller's container, so the rendered ad travels with it.
     */
    private FrameLayout mNativeAdContainer;
    private MMAdTemplate mNativeAdLoader;
    private String mScene;
    private MMTemplateAd mNativeAd;
    private String mPosId;

    /**
     * True only between a successful load callback and the next show() or onAdShow; together with
     * a non-null mNativeAd it means an ad can be shown.
     */
    private boolean mReady = false;
    /**
     * The single caller waiting on the current request; cleared after its one answer (success,
     * error or timeout), so each caller is notified at most once.
     */
    private OnAdLoadListener mOnAdLoadListener;
    private boolean mShowing = false;
    /**
     * Guards against overlapping requests; cleared by either load callback, by onAdShow, or by the
     * timeout message.
     */
    private boolean mLoading = false;
    /**
     * Main-looper handler used only for the load timeout; the callbacks cancel it with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler;
    private static final int LOADING_TIMEOUT = 1;
    /**
     * Analytics flag, separate from mLoading: the timeout does not clear it, so a late SDK
     * callback still records sdk_request_ad_success or sdk_request_ad_failed, and at most one such
     * event follows each request.
     */
    private boolean mLoadingAd;


    public MiNativeAd(Activity activity, String posid) {
        mPosId = posid;
        mNativeAdContainer = new FrameLayout(activity);
        try {
            // If this constructor throws, mNativeAdLoader stays null, and load() then answers
            // every call with the destroyed error.
            mNativeAdLoader = new MMAdTemplate(activity.getApplication(), mPosId);
            mNativeAdLoader.onCreate();
        }catch (Exception e){
            e.printStackTrace();
        }
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOADING_TIMEOUT:
                        // Unblocks new load() calls after 8000 ms without a callback and reports
                        // an error to the waiting listener; a late SDK callback is still handled.
                        mLoading = false;
                        if (mOnAdLoadListener != null) {
                            mOnAdLoadListener.onAdError(-1, "xiaomi native ad load timeout");
                            mOnAdLoadListener = null;
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void setAdListener(INativeAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String s) {
        mScene = s;
    }

    @Override
    public boolean isReady() {
        // While an ad is on screen nothing counts as ready, so callers cannot show over it.
        if (mShowing) {
            return false;
        }
        if (mNativeAdLoader != null  && mNativeAd != null && mReady) {
            LogUtils.d(TAG, "[xiaomi native ad is ready] " + true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(OnAdLoadListener onAdLoadListener) {
        // Checks run in a fixed order: destroyed, showing, already loaded, request in flight,
        // network available. For example, a second call while the first request is pending gets
        // the loading error at once rather than joining it, and only the first caller's listener
        // receives the result.
        if (mNativeAdLoader != null) {
            if (mShowing) {
                LogUtils.w(TAG, "[xiaomi native ad is showing] ");
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "xiaomi native ad is showing");
                }
                return;
            } else if (mNativeAd != null && mReady) {
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdLoaded();
                }
                return;
            } else if (mLoading) {
                LogUtils.w(TAG, "[xiaomi native ad is loading] " + mPosId);
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "xiaomi native ad is loading");
                }
                return;
            } else if (NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                // Stored before the request so either callback or the timeout can answer it; a
                // null listener, as passed by the post-dismiss preload, sends load errors to
                // mListener in onTemplateAdLoadError instead.
                mOnAdLoadListener = onAdLoadListener;
                LogUtils.d(TAG, "[xiaomi native ad posId] " + mPosId);
                mLoadingAd = true;
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad";
                info.scene = mScene;
                info.adType = AdType.NATIVE;
                info.adPlat = AdPlatform.XIAOMI_AD;
                info.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(info);
                MMAdConfig adConfig = new MMAdConfig();
                adConfig.imageHeight = 1920;
                adConfig.imageWidth = 1080;
                // The layout is emptied so an old template does not stay beside the new one, given
                // 2 px padding on each side, and passed to the SDK as the render target.
                mNativeAdContainer.removeAllViews();
                mNativeAdContainer.setVisibility(View.VISIBLE);
                mNativeAdContainer.setPadding(2, 2, 2, 2);
                adConfig.setTemplateContainer(mNativeAdContainer);
                mNativeAdLoader.load(adConfig, mLoadNativeAdListener);
                // Eight seconds after the request starts, the LOADING_TIMEOUT message clears
                // mLoading and fails the waiting listener unless a load callback has removed it
                // first.
                if (mHandler != null) mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
                mLoading = true;
                return;
            } else {
                LogUtils.w(TAG, "[xiaomi native ad load failed] 无网络连接");
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "无网络连接");
                }
            }
        } else {
            LogUtils.e(TAG, "[xiaomi native ad is destroy] ");
            if (onAdLoadListener != null) {
                onAdLoadListener.onAdError(-1, "xiaomi native ad is destroy");
            }
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        // Container and scene are recorded even when showing fails, so a later hide() still clears
        // this container and events carry the new scene.
        mContainer = container;
        mScene = scene;
        if (mNativeAdLoader == null || mNativeAd == null || !mReady) {
            if (mListener != null) {
                mListener.onAdError(-1, "xiaomi native ad is not ready,please load first.");
            }
            return;
        }
        if (container != null && mNativeAdContainer != null) {
            // The caller's container is emptied first so only the ad layout remains in it.
            container.removeAllViews();
            mContainer.setVisibility(View.VISIBLE);
            mNativeAdContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // mNativeAdContainer is detached from any earlier parent here; hide() also clears it
            // from mContainer by removing all views.
            if (mNativeAdContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) mNativeAdContainer.getParent()).removeView(mNativeAdContainer);
            }
            mContainer.addView(mNativeAdContainer, adLayoutParams);
            LogUtils.d(TAG, "[to show xiaomi native ad] ");
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "call_show_ad";
            info.scene = mScene;
            info.adType = AdType.NATIVE;
            info.adPlat = AdPlatform.XIAOMI_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
            mNativeAd.showAd(mShowNativeAdListener);
            // Cleared at once so a second show() before onAdShow fails with the not-ready error
            // instead of showing the same ad twice.
            mReady = false;
            return;
        }
        if (mListener != null) {
            mListener.onAdError(-1, "xiaomi native ad container is null.");
        }
    }

    @Override
    public void hide() {
        // Removes the ad layout from the caller's container and hides that container; runs even
        // when nothing is showing.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
        // onAdClose is sent only while mShowing is set, so calling hide() twice, or after the
        // SDK's own dismissal, does not report a second close.
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
            }
            mShowing = false;
        }
    }

    @Override
    public void destroy() {
        // Nulling the loader makes later load() calls, including a pending post-dismiss preload,
        // take the destroyed branch; nulling the ad makes show() report not ready.
        if (mNativeAdLoader != null) {
            mNativeAdLoader = null;
        }
        if (mNativeAd != null) {
            mNativeAd = null;
        }
        // hide() runs before mListener is cleared so a showing ad still reports its close to the
        // listener.
        hide();
        if (mHandler != null) {
            // Cancels a pending load timeout so it cannot fire after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
    }

    /**
     * Load callbacks for the request started in load(); each cancels the timeout and clears
     * mLoading first, so a new load() is allowed even when the callback arrives after the timeout
     * has already fired.
     */
    private MMAdTemplate.TemplateAdListener mLoadNativeAdListener = new MMAdTemplate.TemplateAdListener() {
        @Override
        public void onTemplateAdLoaded(List<MMTemplateAd> list) {
            LogUtils.d(TAG, "[xiaomi native ad onTemplateAdLoaded] " + list);
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            if (list != null && list.size() > 0) {
                // Only the first returned ad is kept; a null or empty list, or a null first
                // element, falls through to the data-error path below.
                mNativeAd = list.get(0);
                if (mNativeAd != null) {
                    mReady = true;
                    // After a timeout mOnAdLoadListener is already null, so a late success only
                    // marks the ad ready for isReady() and the next load() call.
                    if (mOnAdLoadListener != null) {
                        mOnAdLoadListener.onAdLoaded();
                        mOnAdLoadListener = null;
                    }
                    if (mLoadingAd) {
                        AdsEventInfo info = new AdsEventInfo();
                        info.eventName = "sdk_request_ad_success";
                        info.scene = mScene;
                        info.adType = AdType.NATIVE;
                        info.adPlat = AdPlatform.XIAOMI_AD;
                        info.adPosId = mPosId;
                        ZeusAdsAnalytics.adEvent(info);
                    }
                    mLoadingAd = false;
                    return;
                }
            }
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(-1, "xiaomi native ad return data error");
                mOnAdLoadListener = null;
            }
            if (mLoadingAd) {
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad_failed";
                info.scene = mScene;
                info.adType = AdType.NATIVE;
                info.adPlat = AdPlatform.XIAOMI_AD;
                info.adPosId = mPosId;
                info.msg = "xiaomi native ad return data error";
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }

        @Override
        public void onTemplateAdLoadError(MMAdError error) {
            LogUtils.e(TAG, "[xiaomi native ad onTemplateAdLoadError] code=" + error.errorCode + ",msg=" + error.errorMessage);
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(error.errorCode, error.errorMessage);
                mOnAdLoadListener = null;
            } else if (mListener != null) {
                mListener.onAdError(error.errorCode, error.errorMessage);
            }
            if (mLoadingAd) {
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad_failed";
                info.scene = mScene;
                info.adType = AdType.NATIVE;
                info.adPlat = AdPlatform.XIAOMI_AD;
                info.adPosId = mPosId;
                info.msg = "code=" + error.errorCode + ",msg=" + error.errorMessage;
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }
    };

    /**
     * Display callbacks for the ad started in show(); they drive mShowing and forward events to
     * mListener.
     */
    private MMTemplateAd.TemplateAdInteractionListener mShowNativeAdListener = new MMTemplateAd.TemplateAdInteractionListener() {
        @Override
        public void onError(MMAdError error) {
            LogUtils.e(TAG, "[xiaomi native ad onError] " + "code=" + error.errorCode + ",msg=" + error.errorMessage);
            if (mListener != null) {
                mListener.onAdError(error.errorCode, error.errorMessage);
            }
        }

        @Override
        public void onAdShow() {
            LogUtils.d(TAG, "[xiaomi native ad onAdShow] ");
            // Repeats the load callbacks' cleanup so a still-pending timeout cannot fire during
            // display.
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            mLoading = false;
            mReady = false;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.XIAOMI_AD, mScene);
            }
            // Setting mShowing makes isReady() return false and load() reject until dismissal or
            // hide().
            mShowing = true;
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "show_ad";
            info.scene = mScene;
            info.adType = AdType.NATIVE;
            info.adPlat = AdPlatform.XIAOMI_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onAdClicked() {
            LogUtils.d(TAG, "[xiaomi native ad onAdClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.XIAOMI_AD, mScene);
            }
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "click_ad";
            info.scene = mScene;
            info.adType = AdType.NATIVE;
            info.adPlat = AdPlatform.XIAOMI_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onAdDismissed() {
            LogUtils.d(TAG, "[xiaomi native ad onAdClose] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.XIAOMI_AD, mScene);
            }
            // Clearing mShowing lets the delayed preload below pass load()'s showing check;
            // because it passes a null listener, a successful preload shows only through
            // isReady(), while a failed one reaches mListener via onTemplateAdLoadError.
            mShowing = false;
            // Preload the next ad shortly after this one closes
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 5000L);
        }

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[xiaomi native ad onAdLoaded] ");
        }

        @Override
        public void onAdRenderFailed() {
            // A render failure is only reported; mShowing and the attached layout are left as they
            // are.
            LogUtils.e(TAG, "[xiaomi native ad onAdRenderFailed] ");
            if (mListener != null) {
                mListener.onAdError(-1, "onAdRenderFailed");
            }
        }
    };
}
