/*
 * Manages one shared set of full-screen ad slots. A load request builds the slot list from the
 * platforms returned by AdBlocker.getNormalPlatforms, preferring a full-screen video ad and
 * falling back to an interstitial ad for each activity, then hands the list to
 * FullScreenVideoAdLoader. Showing picks the first ready instance and attaches one of two listener
 * proxies. Each proxy updates the loading, ready and showing flags before forwarding the event to
 * either the primary or the second listener, chosen by a flag that each request and show sets. A
 * 30-second timer reloads slots that have become unready while the app is in the foreground. Ad
 * instances are cached per activity hash code and released by destroyActivityAds or destroy.
 */
package com.zeus.ads.impl.fullscreen;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.utils.SPUtils;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.appswitch.SwitchAdHelper;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.ads.impl.helper.DialogLauncher;
import com.zeus.ads.impl.thread.ThreadManager;
import com.zeus.ads.impl.session.AdSession;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Public methods that touch the slot list are synchronized on the instance, and the timer task
 * locks the same monitor only while it scans slots. The flags are plain fields that the timer and
 * the listener proxies read without that lock.
 */
public class FullScreenVideoManager {

    private static final String TAG = "com.zeus.ads.impl.fullscreen.FullScreenVideoManager";

    /**
     * Created lazily by getInstance; creating it also starts the refill timer.
     */
    private static FullScreenVideoManager sInstance;
    private static final Object LOCK = new Object();

    /**
     * Both are replaced together by startRequestTimer and nulled by stopRequestTimer, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Counts timer-driven reload attempts since the last one that loaded anything; it is not reset
     * when the timer restarts.
     */
    private int failedLoadCount;
    /**
     * Chooses who receives each forwarded event: true routes to mSecondAdListener, false to
     * mAdListener. Each request and show overwrites it, so events from an ad already on screen go
     * to whichever listener the latest call selected.
     */
    private boolean mIsUseSecondListener;
    /**
     * Raw map from activity hash code to a map of position id to full-screen video ad, so later
     * requests from the same activity reuse instances.
     */
    private Map mAdFulls = new HashMap(1);
    /**
     * Same layout as mAdFulls, holding the interstitial fallback instances.
     */
    private Map mAdInterstitials = new HashMap(1);
    /**
     * True from the start of a request-driven load until its loader callback runs; while set, it
     * blocks further requests and timer reloads.
     */
    private boolean mIsLoading;
    /**
     * Two-second throttle flag, set by requestAd and cleared by a delayed main-thread task.
     */
    private boolean mIsRequesting;
    /**
     * Cached readiness. isReady recomputes it, a successful request-driven load sets it and
     * onAdShow clears it; requestAd reads this value without rescanning.
     */
    private boolean mIsReady;
    /**
     * Set only when an ad reports onAdShow; cleared on close, on error and, for interstitials, on
     * click.
     */
    private boolean mIsShow;
    /**
     * Clicks since the last show, close or video start; the eleventh click launches the error
     * dialog.
     */
    private int mCount;
    /**
     * The instances chosen by the latest showAdNow; their listeners are cleared before the next
     * choice is made.
     */
    private IFullScreenVideoAd mUsedAdFull;
    private IInterstitialAd mUsedAdInterstitial;
    /**
     * Scene of the latest show call, reused for a deferred show and for error and finish logging.
     */
    private String mScene;
    /**
     * Set by showAdWhenReady when nothing is ready. The next successful request-driven load
     * consumes it and shows; loadAd clears it.
     */
    private boolean mIsShowLater;
    /**
     * Rebuilt by each request that gets past the blocker check; each slot built here holds either
     * one full-screen video ad or one interstitial ad.
     */
    private List<FullScreenVideoAdInfo> mAdSlots = new ArrayList<>();

    private IFullScreenVideoAdListener mAdListener;
    private IFullScreenVideoAdListener mSecondAdListener;

    /**
     * Attached to the chosen full-screen video ad in showAdNow; each callback updates shared state
     * before forwarding.
     */
    private IFullScreenVideoAdListener mAdListenerProxy = new IFullScreenVideoAdListener() {

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[全屏视频广告 onAdLoaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.FULLSCREEN_VIDEO, null);

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdLoaded();
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

        }

        @Override
        public void onAdError(int code, String msg) {
            LogUtils.e(TAG, "[全屏视频广告 onAdError] code=" + code + ", msg=" + msg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, mScene, code, msg);

            // An error ends any show in progress, so a later showAdNow is not rejected as already
            // showing.
            mIsShow = false;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(code, msg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(code, msg);
                }
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[全屏视频广告 onAdShow] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onShow(AdType.FULLSCREEN_VIDEO, scene);

            // Showing consumes readiness: mIsReady is cleared, and the click counter restarts for
            // this impression.
            mCount = 0;
            mIsReady = false;
            mIsShow = true;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdShow(adPlatform, scene);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdShow(adPlatform, scene);
                }
            }

            // Both proxies run these steps on show. The save of the timestamp for the "switchin"
            // scene is posted to ThreadManager instead of running on the callback thread.
            SwitchAdHelper.prepareSwitchAd();
            AdBlocker.recordInterstitialTime();
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if ("switchin".equals(scene)) {
                        SPUtils.saveLong(AdSession.getInstance().getContext(), "show_switch_ad_time", System.currentTimeMillis());
                    }
                }
            });
        }

        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[全屏视频广告 onAdClick] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onClick(AdType.FULLSCREEN_VIDEO, scene);

            // Example: after a show, clicks one to ten are only forwarded. The eleventh makes
            // mCount 11, which passes the > 10 test and launches the error dialog. Each further
            // click launches it again until a show, close or video start resets the count.
            mCount = mCount + 1;
            if (mCount > 10) {
                DialogLauncher.launchErrorDialog();
            }

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdClick(adPlatform, scene);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdClick(adPlatform, scene);
                }
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[全屏视频广告 onAdClose] adPlatform=" + adPlatform + ", scene=" + scene);
            // Closing clears the showing flag, which lets timer ticks resume reloads and lets
            // showAdNow accept the next show.
            mCount = 0;
            mIsShow = false;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdClose(adPlatform, scene);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdClose(adPlatform, scene);
                }
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onVideoPlayStart() {
            LogUtils.d(TAG, "[全屏视频广告 onVideoPlayStart] ");
            // Playback start resets the click count, so clicks before the video starts do not
            // count toward the dialog limit.
            mCount = 0;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onVideoPlayStart();
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onVideoPlayStart();
                }
            }
        }

        @Override
        public void onVideoPlayFinish() {
            LogUtils.d(TAG, "[全屏视频广告 onVideoPlayFinish] ");
            ZeusAdsDebugLog.onFinish(AdType.FULLSCREEN_VIDEO, mScene);

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onVideoPlayFinish();
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onVideoPlayFinish();
                }
            }

            // Finish refreshes the switch-ad helper as show, click and close do, but it changes no
            // flags.
            SwitchAdHelper.prepareSwitchAd();
        }

    };

    /**
     * Attached to the chosen interstitial in showAdNow. It mirrors mAdListenerProxy and logs under
     * the same FULLSCREEN_VIDEO debug type.
     */
    private IInterstitialAdListener mAdListenerProxy2 = new IInterstitialAdListener() {

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[普通插屏广告 onAdLoaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.FULLSCREEN_VIDEO, null);

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdLoaded();
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

        }

        @Override
        public void onAdError(int code, String msg) {
            LogUtils.e(TAG, "[普通插屏广告 onAdError] code=" + code + ", msg=" + msg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, mScene, code, msg);

            mIsShow = false;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(code, msg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(code, msg);
                }
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[普通插屏广告 onAdShow] adPlatform=" + adPlatform + ",scene=" + scene);
            ZeusAdsDebugLog.onShow(AdType.FULLSCREEN_VIDEO, scene);

            mCount = 0;
            mIsReady = false;
            mIsShow = true;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdShow(adPlatform, scene);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdShow(adPlatform, scene);
                }
            }

            SwitchAdHelper.prepareSwitchAd();
            AdBlocker.recordInterstitialTime();
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if ("switchin".equals(scene)) {
                        SPUtils.saveLong(AdSession.getInstance().getContext(), "show_switch_ad_time", System.currentTimeMillis());
                    }
                }
            });
        }

        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[普通插屏广告 onAdClick] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onClick(AdType.FULLSCREEN_VIDEO, scene);

            mCount = mCount + 1;
            if (mCount > 10) {
                DialogLauncher.launchErrorDialog();
            }

            // Unlike the video proxy, a click on an interstitial also clears the showing flag.
            mIsShow = false;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdClick(adPlatform, scene);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdClick(adPlatform, scene);
                }
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        // Reward callbacks are ignored, and nothing is forwarded for them.
        @Override
        public void onAdReward() {

        }

        @Override
        public void onAdRewardFailed() {

        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[普通插屏广告 onAdClose] adPlatform=" + adPlatform + ", scene=" + scene);
            mCount = 0;
            mIsShow = false;

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdClose(adPlatform, scene);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdClose(adPlatform, scene);
                }
            }

            SwitchAdHelper.prepareSwitchAd();
        }

    };

    /**
     * Private, so only getInstance creates it; the refill timer starts together with the manager.
     */
    private FullScreenVideoManager() {
        startRequestTimer();
    }

    /**
     * 每30s检测一次，为未就绪的广告重新请求填充
     */
    private void startRequestTimer() {
        // Cancelling first makes repeated calls replace the old timer instead of stacking a second
        // schedule. Both null checks below then always pass.
        stopRequestTimer();

        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // A tick returns early unless the app is in the foreground, the network is up,
                    // no request, load or show is under way, and slots exist.
                    if (!AppUtils.isAppForeground()) {
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
                        return;
                    }
                    if (mIsLoading || mIsRequesting || mIsShow) {
                        return;
                    }
                    if (mAdSlots == null || mAdSlots.isEmpty()) {
                        return;
                    }

                    boolean isNeedLoad = false;
                    List<FullScreenVideoAdInfo> notLoadAdSlots = new ArrayList<>();
                    // The scan holds the manager's lock, so requestAd, which runs under the same
                    // lock, cannot clear and refill mAdSlots mid-iteration.
                    synchronized (FullScreenVideoManager.this) {
                        for (FullScreenVideoAdInfo adSlot : mAdSlots) {
                            IFullScreenVideoAd fullScreenVideoAd = adSlot.getFullScreenVideoAd();
                            IInterstitialAd interstitialAd = adSlot.getInterstitialAd();
                            // && binds tighter than ||, so a slot needs reloading when its video
                            // ad exists and is not ready, or when its interstitial exists and is
                            // not ready.
                            if (fullScreenVideoAd != null && !fullScreenVideoAd.isReady()
                                    || interstitialAd != null && !interstitialAd.isReady()) {
                                isNeedLoad = true;
                                notLoadAdSlots.add(adSlot);
                            }
                        }
                    }
                    if (!isNeedLoad) {
                        return;
                    }
                    // The blocker is consulted only after a reload is known to be needed.
                    if (!AdBlocker.canShowAd()) {
                        return;
                    }
                    LogUtils.d(TAG, "[开始请求缓存全屏视频广告...] " + notLoadAdSlots);

                    // Counted before loading, and cleared by the callback on any success. Example:
                    // four ticks in a row with no success bring it to 4; if no slot is ready after
                    // the fourth, the timer stops until the next requestAd.
                    failedLoadCount = failedLoadCount + 1;

                    // The loader receives a new list holding only the unready slots. Its result
                    // neither touches mIsLoading nor notifies listeners.
                    FullScreenVideoAdLoader loader = new FullScreenVideoAdLoader(notLoadAdSlots, new FullScreenVideoAdLoader.LoaderCallback() {
                        @Override
                        public void onLoadFinished(List<FullScreenVideoAdInfo> successList, List<FullScreenVideoAdInfo> failedList, String errorMsg) {
                            LogUtils.d(TAG, "[请求缓存全屏视频广告结束] successList=" + successList + ", failedList=" + failedList + ", msg=" + errorMsg);

                            if (successList != null && !successList.isEmpty()) {
                                failedLoadCount = 0;
                            } else {
                                if (!isReady() && failedLoadCount >= 4) {
                                    stopRequestTimer();
                                }
                            }
                        }
                    });
                    loader.start();
                }
            };
        }

        // The first run comes 30 seconds after scheduling, then one every 30 seconds.
        long delay = 30 * 1000L;
        mTimer.schedule(mTimerTask, delay, delay);
    }

    /**
     * Fields that are already null are left alone. Both fields end up null so that
     * startRequestTimer builds fresh ones.
     */
    private void stopRequestTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Double-checked creation under LOCK; the outer check skips locking once the instance exists.
     */
    public static FullScreenVideoManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new FullScreenVideoManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized boolean isReady() {
        // Recomputed on each call: the field is cleared, then set when any slot has a ready video
        // or interstitial ad. Code that reads mIsReady directly sees the value from the last call,
        // load or show.
        mIsReady = false;
        if (mAdSlots != null && !mAdSlots.isEmpty()) {
            for (FullScreenVideoAdInfo adSlot : mAdSlots) {
                IFullScreenVideoAd fullScreenVideoAd = adSlot.getFullScreenVideoAd();
                IInterstitialAd interstitialAd = adSlot.getInterstitialAd();
                if (fullScreenVideoAd != null && fullScreenVideoAd.isReady()
                        || interstitialAd != null && interstitialAd.isReady()) {
                    mIsReady = true;
                    break;
                }
            }
        }
        LogUtils.d(TAG, "[全屏视频广告 isReady] " + mIsReady);
        return mIsReady;
    }

    public synchronized void destroy() {
        LogUtils.d(TAG, "[全屏视频广告 destroy] ");

        // Stopping the timer first means no later tick starts a reload while slots are torn down.
        stopRequestTimer();

        // Each slot's instance was also placed in a per-activity map, and those maps are destroyed
        // below.
        mAdSlots.clear();
        if (mUsedAdFull != null) {
            mUsedAdFull.destroy();
            mUsedAdFull = null;
        }
        if (mUsedAdInterstitial != null) {
            mUsedAdInterstitial.destroy();
            mUsedAdInterstitial = null;
        }

        mIsReady = false;
        // Only the second listener is dropped; mAdListener and the routing flag survive destroy.
        mSecondAdListener = null;

        // Every cached instance in every activity map has its listener cleared before it is
        // destroyed. Then each inner map and the outer map are emptied.
        if (mAdInterstitials != null) {
            Set<Map.Entry<Integer, Map<String, IInterstitialAd>>> entries = mAdInterstitials.entrySet();
            for (Map.Entry<Integer, Map<String, IInterstitialAd>> entry : entries) {
                Map<String, IInterstitialAd> map = entry.getValue();
                if (map != null && !map.isEmpty()) {
                    Set<Map.Entry<String, IInterstitialAd>> set = map.entrySet();
                    for (Map.Entry<String, IInterstitialAd> entryMap : set) {
                        IInterstitialAd adInterstitial = entryMap.getValue();
                        if (adInterstitial != null) {
                            adInterstitial.setAdListener(null);
                            adInterstitial.destroy();
                        }
                    }
                    map.clear();
                }
            }
            mAdInterstitials.clear();
        }

        if (mAdFulls != null) {
            // Same teardown for the full-screen video instances.
            Set<Map.Entry<Integer, Map<String, IFullScreenVideoAd>>> entries = mAdFulls.entrySet();
            for (Map.Entry<Integer, Map<String, IFullScreenVideoAd>> entry : entries) {
                Map<String, IFullScreenVideoAd> map = entry.getValue();
                if (map != null && !map.isEmpty()) {
                    Set<Map.Entry<String, IFullScreenVideoAd>> set = map.entrySet();
                    for (Map.Entry<String, IFullScreenVideoAd> entryMap : set) {
                        IFullScreenVideoAd adFull = entryMap.getValue();
                        if (adFull != null) {
                            adFull.setAdListener(null);
                            adFull.destroy();
                        }
                    }
                    map.clear();
                }
            }
            mAdFulls.clear();
        }
    }

    /**
     * The primary listener, used whenever the routing flag is false; destroy does not clear it.
     */
    public void setAdListener(IFullScreenVideoAdListener l) {
        LogUtils.d(TAG, "[全屏视频广告设置回调监听器对象] " + l);
        mAdListener = l;
    }

    public void loadAd(Activity activity) {
        // Routes events to the primary listener.
        loadAd(activity, false);
    }

    public synchronized void loadAd(Activity activity, boolean isUseSecondListener) {
        // An explicit load cancels a deferred show left by showAdWhenReady, so this load result
        // only reports loaded or error.
        mIsShowLater = false;
        requestAd(activity, isUseSecondListener);
    }

    public void showAd(Activity activity, String scene) {
        // Shows at once with the primary listener; nothing is loaded or deferred when no ad is
        // ready.
        showAdNow(activity, scene, false);
    }

    /**
     * Runs under the caller's lock, from loadAd or showAdWhenReady. Checks run in order, and each
     * failure reports onAdError and returns. A missing activity gives 1901 and no network gives
     * 2004; a cached ready state reports onAdLoaded instead; loading, throttling, blocking, no
     * platform and no slot each give 1902.
     */
    private void requestAd(Activity activity, boolean isUseSecondListener) {
        LogUtils.d(TAG, "[请求全屏视频广告] ");
        // Every request, even one that fails at once, restarts the refill timer and its 30-second
        // delay.
        startRequestTimer();
        ZeusAdsDebugLog.onRequest(AdType.FULLSCREEN_VIDEO, null);

        // Set before any check, so even early failures reach the listener this call selected.
        mIsUseSecondListener = isUseSecondListener;

        int errorCode;
        String errorMsg;

        if (activity == null) {
            errorCode = 1901;
            errorMsg = "activity is null.";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, "[全屏视频广告请求失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, errorMsg);
            return;
        }

        // 检测网络可用性
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            errorCode = 2004;
            errorMsg = "无网络连接";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, "[全屏视频广告请求失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, errorMsg);
            return;
        }

        // Uses the cached flag without rescanning, so a load that finished earlier answers with
        // onAdLoaded at once.
        if (mIsReady) {
            LogUtils.d(TAG, "[全屏视频广告已填充] ");
            ZeusAdsDebugLog.onLoaded(AdType.FULLSCREEN_VIDEO, null);

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdLoaded();
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
            return;
        }

        if (mIsLoading) {
            errorCode = 1902;
            errorMsg = "[全屏视频广告请求失败] 广告正在loading，请勿重复请求";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, errorMsg);
            return;
        }

        // A new request is rejected within two seconds of the last request that got past the
        // checks above.
        if (mIsRequesting) {
            errorCode = 1902;
            errorMsg = "[全屏视频广告请求失败] 广告请求频繁";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, errorMsg);
            return;
        }

        mIsRequesting = true;
        // The flag is cleared two seconds later on the main thread, whether the load below
        // succeeds, fails or is blocked.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mIsRequesting = false;
            }
        }, 2000L);

        if (!AdBlocker.canShowAd()) {
            errorCode = 1902;
            errorMsg = "不能展示全屏视频广告";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, "[全屏视频广告请求失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, errorMsg);
            return;
        }

        // The slot list is rebuilt from scratch; cached instances come back through the
        // per-activity maps.
        mAdSlots.clear();

        List<IAdPlugin> adPlugins = AdBlocker.getNormalPlatforms(AdType.FULLSCREEN_VIDEO);
        if (adPlugins == null || adPlugins.isEmpty()) {
            errorCode = 1902;
            errorMsg = "未找到可用的广告平台";

            LogUtils.e(TAG, "[全屏视频广告无法展示] " + errorMsg);
            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, "[全屏视频广告无法展示] " + errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, "[全屏视频广告无法展示] " + errorMsg);
                }
            }
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, "[全屏视频广告无法展示] " + errorMsg);
            return;
        }

        for (IAdPlugin adPlugin : adPlugins) {
            if (adPlugin == null) {
                continue;
            }
            AdPlatform adPlatform = adPlugin.getAdPlatform();
            Map<String, String> params = AdParamManager.getParams(adPlatform);
            // Platforms without parameters are skipped and create no map entry.
            if (params != null) {
                // 全屏视频广告
                Map<String, IFullScreenVideoAd> adFullMap = (Map<String, IFullScreenVideoAd>) mAdFulls.get(activity.hashCode());
                if (adFullMap == null) {
                    adFullMap = new HashMap<>();
                    mAdFulls.put(activity.hashCode(), adFullMap);
                }
                Map<String, IInterstitialAd> adInterstitialMap = (Map<String, IInterstitialAd>) mAdInterstitials.get(activity.hashCode());
                if (adInterstitialMap == null) {
                    adInterstitialMap = new HashMap<>();
                    mAdInterstitials.put(activity.hashCode(), adInterstitialMap);
                }
                String AdPosId = params.get("interstitialVideoPosId");
                if (!TextUtils.isEmpty(AdPosId)) {
                    IFullScreenVideoAd ad = adFullMap.get(AdPosId);
                    // Reuses the cached instance for this position id. A new one is created and
                    // cached only when none exists, and a null from the plugin adds no slot.
                    if (ad == null) {
                        ad = adPlugin.getFullScreenVideoAd(activity, AdPosId);
                    }
                    if (ad != null) {
                        adFullMap.put(AdPosId, ad);
                        FullScreenVideoAdInfo fullAdInfo = new FullScreenVideoAdInfo();
                        fullAdInfo.setAdPlatform(adPlatform);
                        fullAdInfo.setAdPosId(AdPosId);
                        fullAdInfo.setFullScreenVideoAd(ad);
                        mAdSlots.add(fullAdInfo);
                    }
                } else {
                    LogUtils.e(TAG, "[全屏视频广告创建失败] 全屏视频广告位ID为空");
                }

                // 使用插屏广告
                if (adFullMap.isEmpty()) {
                    // 使用普通插屏广告
                    AdPosId = params.get("interstitialPosId");
                    // The interstitial fallback is tried only while this activity's video map is
                    // empty, a map shared by every platform and earlier request. Example: if the
                    // first platform yields a video ad, a second platform with only an
                    // interstitial id adds no slot.
                    if (!TextUtils.isEmpty(AdPosId)) {
                        IInterstitialAd ad2 = adInterstitialMap.get(AdPosId);
                        if (ad2 == null) {
                            ad2 = adPlugin.getInterstitialAd(activity, AdPosId);
                        }
                        if (ad2 != null) {
                            adInterstitialMap.put(AdPosId, ad2);
                            FullScreenVideoAdInfo fullAdInfo2 = new FullScreenVideoAdInfo();
                            fullAdInfo2.setAdPlatform(adPlatform);
                            fullAdInfo2.setAdPosId(AdPosId);
                            fullAdInfo2.setInterstitialAd(ad2);
                            mAdSlots.add(fullAdInfo2);
                        }
                    } else {
                        LogUtils.e(TAG, "[全屏视频广告不支持使用插屏广告] 插屏广告位ID为空");
                    }
                }
            }
        }

        // mIsLoading stays true until this loader's callback runs, blocking both requests and
        // timer ticks in the meantime.
        if (!mAdSlots.isEmpty()) {
            LogUtils.d(TAG, "[开始请求全屏视频广告...] " + mAdSlots);
            mIsLoading = true;

            // The loader receives mAdSlots itself rather than a new list.
            FullScreenVideoAdLoader loader = new FullScreenVideoAdLoader(mAdSlots, new FullScreenVideoAdLoader.LoaderCallback() {
                @Override
                public void onLoadFinished(List<FullScreenVideoAdInfo> successList, List<FullScreenVideoAdInfo> failedList, String msg) {
                    // Cleared before anything else, so a deferred show or a new request made from
                    // a listener is not rejected as loading.
                    mIsLoading = false;
                    LogUtils.d(TAG, "[全屏视频广告请求结束] successList=" + successList + ", failedList=" + failedList + ", msg=" + msg);

                    // One loaded slot is enough to count as ready; failures of the other slots are
                    // only logged.
                    if (successList != null && !successList.isEmpty()) {
                        mIsReady = true;
                        ZeusAdsDebugLog.onLoaded(AdType.FULLSCREEN_VIDEO, null);
                        if (mIsUseSecondListener) {
                            if (mSecondAdListener != null) {
                                mSecondAdListener.onAdLoaded();
                            }
                        } else {
                            if (mAdListener != null) {
                                mAdListener.onAdLoaded();
                            }
                        }

                        // A pending showAdWhenReady is served here with the scene saved in mScene
                        // and the current routing flag. The flag is cleared first, so this happens
                        // once per deferral.
                        if (mIsShowLater) {
                            mIsShowLater = false;
                            showAdNow(activity, mScene, mIsUseSecondListener);
                        }
                    } else {
                        // Reported only when no slot loaded. A deferred show stays flagged for the
                        // next successful request-driven load.
                        int errorCode = 1902;
                        String errorMsg = "[全屏视频广告加载失败] " + msg;

                        if (mIsUseSecondListener) {
                            if (mSecondAdListener != null) {
                                mSecondAdListener.onAdError(errorCode, errorMsg);
                            }
                        } else {
                            if (mAdListener != null) {
                                mAdListener.onAdError(errorCode, errorMsg);
                            }
                        }

                        ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, errorMsg);
                    }
                }
            });
            loader.start();
        } else {
            // Reached when no platform yielded a video or interstitial instance.
            errorCode = 1902;
            errorMsg = "[全屏视频广告无法展示] 未找到可用的广告插件";

            LogUtils.e(TAG, errorMsg);
            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, null, errorCode, errorMsg);
        }
    }

    /**
     * Fails at once only when the scene allows neither ad type. If nothing is ready, it flags a
     * deferred show and starts a request. The load callback then shows through showAdNow, keeping
     * the listener selection of the request.
     */
    public synchronized void showAdWhenReady(Activity activity, String scene, boolean isUseSecondListener) {
        // Checked before the routing flag is updated, so this failure goes to the listener chosen
        // by the previous call.
        if (!AdSceneConfigManager.canShowAd(AdType.FULLSCREEN_VIDEO, scene) && !AdSceneConfigManager.canShowAd(AdType.INTERSTITIAL, scene)) {
            notifyShowFailed(scene);
            return;
        }
        // Saved before loading, so the deferred show in the load callback uses this scene.
        mScene = scene;
        // isReady rescans the slots instead of trusting the cached flag.
        if (isReady()) {
            showAdNow(activity, scene, isUseSecondListener);
        } else {
            // requestAd can still fail at once, for example with no network. The flag then stays
            // set until a later request loads or loadAd clears it.
            mIsShowLater = true;
            requestAd(activity, isUseSecondListener);
        }
    }

    /**
     * Uses the current routing flag rather than one passed in, and reports code 1902.
     */
    private void notifyShowFailed(String scene) {
        LogUtils.e(TAG, "[全屏视频广告不能展示此场景] " + scene);
        if (mIsUseSecondListener) {
            if (mSecondAdListener != null) {
                mSecondAdListener.onAdError(1902, "[全屏视频广告不能展示此场景] " + scene);
            }
        } else {
            if (mAdListener != null) {
                mAdListener.onAdError(1902, "[全屏视频广告不能展示此场景] " + scene);
            }
        }
        ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, scene, 1902, "[全屏视频广告不能展示此场景] " + scene);
    }

    /**
     * Checks run in order: activity, AdBlocker.canShowAd, cooldown, a show in progress, then
     * readiness. Each failure reports onAdError and returns without touching the ads.
     */
    public synchronized void showAdNow(Activity activity, String scene, boolean isUseSecondListener) {
        LogUtils.d(TAG, "[请求展示全屏视频广告] " + scene);
        ZeusAdsDebugLog.callShow(AdType.FULLSCREEN_VIDEO, scene);

        mIsUseSecondListener = isUseSecondListener;

        int errorCode;
        String errorMsg;

        // This early failure notifies only mAdListener, even when isUseSecondListener is true.
        // Every other failure path respects the listener selection.
        if (activity == null) {
            errorCode = 1901;
            if (mAdListener != null) {
                mAdListener.onAdError(errorCode, "activity is null.");
            }
            errorMsg = "activity is null.";
            LogUtils.e(TAG, "[全屏视频广告展示失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, scene, errorCode, errorMsg);
            return;
        }

        // Recorded only after the activity check, so a null activity leaves the previous scene in
        // place.
        mScene = scene;

        if (!AdBlocker.canShowAd()) {
            errorCode = 1902;
            errorMsg = "不能展示全屏视频广告";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, "[全屏视频广告展示失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, scene, errorCode, errorMsg);
            return;
        }

        if (!AdBlocker.checkCooldown()) {
            errorCode = 1902;
            errorMsg = "全屏视频广告冷却间隔中";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, "[全屏视频广告展示失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, scene, errorCode, errorMsg);
            return;
        }

        // A show already in progress is reported through onAdError, and the method returns here.
        if (mIsShow) {
            errorCode = 1902;
            errorMsg = "全屏视频广告正在展示!!!";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, "[全屏视频广告请求展示失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, scene, errorCode, errorMsg);
            return;
        }

        // Called for its side effect: it rescans the slots and refreshes mIsReady, which the next
        // line reads.
        isReady();
        if (!mIsReady) {
            errorCode = 1902;
            errorMsg = "全屏视频广告没有填充好，请先加载广告填充后再展示";

            if (mIsUseSecondListener) {
                if (mSecondAdListener != null) {
                    mSecondAdListener.onAdError(errorCode, errorMsg);
                }
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError(errorCode, errorMsg);
                }
            }

            LogUtils.e(TAG, "[全屏视频广告请求展示失败] " + errorMsg);
            ZeusAdsDebugLog.onFailed(AdType.FULLSCREEN_VIDEO, scene, errorCode, "[全屏视频广告请求展示失败] " + errorMsg);
            return;
        }

        // 释放之前保留的实例
        if (mUsedAdFull != null) {
            // The previous instances stay cached in their activity maps; only their listener is
            // cleared.
            mUsedAdFull.setAdListener(null);
            mUsedAdFull = null;
        }
        if (mUsedAdInterstitial != null) {
            mUsedAdInterstitial.setAdListener(null);
            mUsedAdInterstitial = null;
        }

        // Video and interstitial are picked separately, each the first ready one in slot order, so
        // both fields can be set at once.
        if (mAdSlots != null && !mAdSlots.isEmpty()) {
            for (FullScreenVideoAdInfo adSlot : mAdSlots) {
                // 保留第一个已就绪的全屏广告实例
                IFullScreenVideoAd fullScreenVideoAd = adSlot.getFullScreenVideoAd();
                if (fullScreenVideoAd != null && fullScreenVideoAd.isReady()) {
                    mUsedAdFull = fullScreenVideoAd;
                    break;
                }
            }
            for (FullScreenVideoAdInfo adSlot : mAdSlots) {
                // 保留第一个已就绪的插屏广告实例
                IInterstitialAd interstitialAd = adSlot.getInterstitialAd();
                if (interstitialAd != null && interstitialAd.isReady()) {
                    mUsedAdInterstitial = interstitialAd;
                    break;
                }
            }
        }

        // Click counting starts fresh for this attempt; onAdShow resets it again when the ad
        // appears.
        mCount = 0;

        // The video ad wins when the scene allows full-screen video; otherwise the interstitial is
        // used if the scene allows interstitials. Example: with a ready video, a ready
        // interstitial and a scene that allows only INTERSTITIAL, the interstitial is shown with
        // mAdListenerProxy2.
        if (mUsedAdFull != null && AdSceneConfigManager.canShowAd(AdType.FULLSCREEN_VIDEO, scene)) {
            mUsedAdFull.setAdListener(mAdListenerProxy);
            mUsedAdFull.setAdScene(scene);
            // mIsShow is set only when the ad later calls onAdShow, not by this call.
            mUsedAdFull.show(activity, scene);
        } else if (mUsedAdInterstitial != null && AdSceneConfigManager.canShowAd(AdType.INTERSTITIAL, scene)) {
            mUsedAdInterstitial.setAdListener(mAdListenerProxy2);
            mUsedAdInterstitial.setAdScene(scene);
            mUsedAdInterstitial.show(activity, scene, false);
        } else {
            // Reached when no ready instance exists for any type the scene allows, even though
            // isReady found some slot ready.
            notifyShowFailed(scene);
        }
    }

    /**
     * Not synchronized. It removes and destroys this activity's cached instances in both maps;
     * mAdSlots and the used-ad fields are not touched here.
     */
    public void destroyActivityAds(Activity activity) {
        // A null activity does nothing.
        if (activity != null) {
            if (mAdInterstitials != null) {
                // remove detaches the inner map and returns it, so the activity's next request
                // builds new instances.
                Map<String, IInterstitialAd> adInterstitialMap = (Map<String, IInterstitialAd>) mAdInterstitials.remove(activity.hashCode());
                if (adInterstitialMap != null && !adInterstitialMap.isEmpty()) {
                    Set<Map.Entry<String, IInterstitialAd>> entries = adInterstitialMap.entrySet();
                    for (Map.Entry<String, IInterstitialAd> entry : entries) {
                        IInterstitialAd ad = entry.getValue();
                        if (ad != null) {
                            ad.setAdListener(null);
                            ad.destroy();
                        }
                    }
                    adInterstitialMap.clear();
                }
            }

            if (mAdFulls != null) {
                // Same teardown for the activity's full-screen video instances.
                Map<String, IFullScreenVideoAd> adFullMap = (Map<String, IFullScreenVideoAd>) mAdFulls.remove(activity.hashCode());
                if (adFullMap != null && !adFullMap.isEmpty()) {
                    Set<Map.Entry<String, IFullScreenVideoAd>> entries = adFullMap.entrySet();
                    for (Map.Entry<String, IFullScreenVideoAd> entry : entries) {
                        IFullScreenVideoAd ad = entry.getValue();
                        if (ad != null) {
                            ad.setAdListener(null);
                            ad.destroy();
                        }
                    }
                    adFullMap.clear();
                }
            }
        }
    }

}
