/*
 * Coordinates interstitial ads for the app as one shared manager: it loads candidate ads from the
 * enabled ad platforms, shows the first ready one, and relays ad events to a single app listener.
 * requestAd builds pendingAds from each platform's native and regular position ids, reusing ad
 * objects cached per activity in activityAds, and passes the list to InterstitialAdLoader, whose
 * callback sets ready. show runs a fixed chain of gate checks, then attaches innerAdListener to
 * the chosen ad, which keeps showing, ready and clickCount current. showOrLoad links the two
 * through showPending, and destroy and releaseActivity detach and destroy the cached ads.
 */
package com.zeus.ads.impl.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdListener;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.ads.impl.appswitch.SwitchAdHelper;
import com.zeus.ads.impl.helper.DialogLauncher;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton that keeps all load and show state between calls, so every public method reads and
 * writes the same flags and lists.
 */
public class InterstitialAdManager {
    private static final String TAG = "com.zeus.ads.impl.interstitial.InterstitialAdManager";

    /**
     * Monitor used only by getInstance while it creates the instance.
     */
    private static final Object LOCK = new Object();

    private static InterstitialAdManager instance;

    /**
     * App callback; every path checks it for null before calling it, and destroy sets it back to
     * null.
     */
    private IAdListener adListener;

    //插屏广告
    private IInterstitialAd interstitialAd;
    //已创建的广告，按Activity分组
    private Map activityAds = new HashMap(1);
    /**
     * Clicks counted since the last show or close; show, onAdShow and onAdClose reset it to zero.
     */
    private int clickCount;
    /**
     * Last scene passed to show or showOrLoad; the loader callback reuses it when a pending show
     * fires.
     */
    private String scene;
    //是否显示中
    private boolean showing;
    //是否正在加载广告
    private boolean loading;
    //是否正在请求广告
    private boolean requesting;
    /**
     * Cached readiness: isReady rewrites it and a successful load sets it true. onAdShow, destroy
     * and releaseActivity clear it, and requestAd trusts it without rescanning.
     */
    private boolean ready;

    //待支持广告列表
    private List pendingAds = new ArrayList();

    /**
     * Set by showOrLoad so a finished load shows at once; load clears it and so does the loader
     * callback when it acts on it.
     */
    private boolean showPending;

    /**
     * 插屏广告监听
     */
    private IInterstitialAdListener innerAdListener = new IInterstitialAdListener() {
        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[插屏广告 onAdLoaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.INTERSTITIAL, null);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdError(int code, String msg) {
            LogUtils.e(TAG, "[插屏广告 onAdError] code=" + code + ", msg=" + msg);
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, code, msg);
            // Clearing showing here keeps a failed display from blocking later show calls with the
            // "already showing" error.
            showing = false;
            if (adListener != null) {
                adListener.onAdError(code, msg);
            }
        }

        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[插屏广告 onAdClick] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onClick(AdType.INTERSTITIAL, scene);
            clickCount++;
            //连续点击次数过多
            if (clickCount > 10) {
                DialogLauncher.launchErrorDialog();
            }

            if (adListener != null) {
                adListener.onAdClick(adPlatform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[插屏广告 onAdShow] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onShow(AdType.INTERSTITIAL, scene);
            clickCount = 0;
            // The displayed ad is used up, so ready drops to false and the next requestAd loads
            // again instead of reporting a cached fill.
            ready = false;
            showing = true;
            if (adListener != null) {
                adListener.onAdShow(adPlatform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();

            // Records the display time with AdBlocker at the moment of showing, not at close.
            AdBlocker.recordInterstitialTime();
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[插屏广告 onAdClose] adPlatform=" + adPlatform + ", scene=" + scene);
            clickCount = 0;
            // Clearing showing lets the next show call pass its showing check.
            showing = false;
            if (adListener != null) {
                adListener.onAdClose(adPlatform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdReward() {

        }

        @Override
        public void onAdRewardFailed() {

        }
    };

    private InterstitialAdManager() {

    }

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Recomputes ready from scratch: it starts false and becomes true at the first pendingAds
     * entry whose ad reports ready. With an empty list the result is false. show and requestAd
     * read the field this sets.
     */
    public boolean isReady() {
        ready = false;
        if (pendingAds != null && !pendingAds.isEmpty()) {
            Iterator iterator = pendingAds.iterator();
            while (iterator.hasNext()) {
                IInterstitialAd ad = ((InterstitialAdInfo) iterator.next()).getInterstitialAd();
                if (ad != null && ad.isReady()) {
                    ready = true;
                    break;
                }
            }
        }
        LogUtils.d(TAG, "[插屏广告 isReady] " + ready);
        return ready;
    }

    /**
     * Each gate that fails reports code 1401 or 1402 to the listener, the log and the debug log,
     * then returns; the gates run in order: activity, AdBlocker permission, cooldown, showing,
     * readiness, then scene config.
     */
    public void show(Activity activity, String scene) {
        LogUtils.d(TAG, "[请求展示插屏广告] " + scene);
        ZeusAdsDebugLog.callShow(AdType.INTERSTITIAL, scene);

        if (activity == null) {
            if (adListener != null) {
                adListener.onAdError(1401, "activity is null.");
            }
            LogUtils.e(TAG, "[插屏广告展示失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, scene, 1401, "activity is null.");
            return;
        }

        // The scene is stored before the gates, so it is kept even when a later check rejects the
        // call.
        this.scene = scene;
        if (!AdBlocker.canShowAd()) {
            if (adListener != null) {
                adListener.onAdError(1402, "不能展示插屏广告");
            }
            LogUtils.e(TAG, "[插屏广告展示失败] 不能展示插屏广告");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, scene, 1402, "不能展示插屏广告");
            return;
        }

        if (!AdBlocker.checkCooldown()) {
            if (adListener != null) {
                adListener.onAdError(1402, "插屏广告冷却间隔中");
            }
            LogUtils.e(TAG, "[插屏广告展示失败] 插屏广告冷却间隔中");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, scene, 1402, "插屏广告冷却间隔中");
            return;
        }

        if (showing) {
            if (adListener != null) {
                adListener.onAdError(1402, "插屏广告正在展示!!!");
            }
            LogUtils.e(TAG, "[插屏广告展示失败] 插屏广告正在展示!!!");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, scene, 1402, "插屏广告正在展示!!!");
            return;
        }

        // Called for its side effect on ready; the return value is read through the field on the
        // next line.
        isReady();
        if (!ready) {
            if (adListener != null) {
                adListener.onAdError(1402, "插屏广告没有填充好，请先加载广告填充后再展示");
            }
            LogUtils.e(TAG, "[插屏广告请求展示失败] 插屏广告没有填充好，请先加载广告填充后再展示");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, scene, 1402, "插屏广告没有填充好，请先加载广告填充后再展示");
            return;
        }

        //解除之前广告的监听
        if (interstitialAd != null) {
            // Detaches the previously shown ad so its later events no longer reach innerAdListener
            // once another ad is chosen.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }

        if (pendingAds != null && !pendingAds.isEmpty()) {
            //遍历可填充的广告
            Iterator iterator = pendingAds.iterator();
            // Takes the first ready ad in list order; requestAd adds each platform's native ad
            // before its regular one, so a ready native ad wins over a regular ad of the same
            // platform.
            while (iterator.hasNext()) {
                IInterstitialAd ad = ((InterstitialAdInfo) iterator.next()).getInterstitialAd();
                if (ad != null && ad.isReady()) {
                    interstitialAd = ad;
                    break;
                }
            }
        }

        // Reset before showing so the click limit counts only clicks on this display.
        clickCount = 0;
        // The scene config is checked only after an ad is chosen; on refusal interstitialAd stays
        // assigned but has no listener attached.
        if (interstitialAd != null && AdSceneConfigManager.canShowAd(AdType.INTERSTITIAL, scene)) {
            interstitialAd.setAdListener(innerAdListener);
            interstitialAd.setAdScene(scene);
            interstitialAd.show(activity, scene, false);
        } else {
            reportNotShowable(scene);
        }
    }

    public void setAdListener(IAdListener adListener) {
        LogUtils.d(TAG, "[插屏广告设置回调监听器对象] " + adListener);
        this.adListener = adListener;
    }

    /**
     * Clears showPending so a plain load does not trigger a show left pending by an earlier
     * showOrLoad.
     */
    public void load(Activity activity) {
        showPending = false;
        requestAd(activity);
    }

    private void reportNotShowable(String scene) {
        LogUtils.e(TAG, "[插屏广告不能展示此场景] " + scene);
        if (adListener != null) {
            adListener.onAdError(1402, "[插屏广告不能展示此场景] " + scene);
        }
        ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, scene, 1402, "[插屏广告不能展示此场景] " + scene);
    }

    /**
     * Load path: validates activity and network, returns early when already ready, loading or
     * throttled, then builds pendingAds and starts one InterstitialAdLoader for them.
     */
    private void requestAd(final Activity activity) {
        LogUtils.d(TAG, "[请求插屏广告] ");
        ZeusAdsDebugLog.onRequest(AdType.INTERSTITIAL, null);
        if (activity == null) {
            if (adListener != null) {
                adListener.onAdError(1401, "activity is null.");
            }
            LogUtils.e(TAG, "[插屏广告请求失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 1401, "activity is null.");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            if (adListener != null) {
                adListener.onAdError(2004, "无网络连接");
            }
            LogUtils.e(TAG, "[插屏广告请求失败] 无网络连接");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 2004, "无网络连接");
            return;
        }

        // Reports the fill at once from the cached flag without rescanning the ads, so the result
        // reflects the last isReady call or loader result.
        if (ready) {
            LogUtils.d(TAG, "[插屏广告已填充] ");
            ZeusAdsDebugLog.onLoaded(AdType.INTERSTITIAL, null);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            return;
        }

        if (loading) {
            if (adListener != null) {
                adListener.onAdError(1402, "广告正在loading，请勿重复请求");
            }
            LogUtils.e(TAG, "[插屏广告请求失败] 广告正在loading，请勿重复请求");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 1402, "广告正在loading，请勿重复请求");
            return;
        }

        if (requesting) {
            if (adListener != null) {
                adListener.onAdError(1402, "广告请求频繁");
            }
            LogUtils.e(TAG, "[插屏广告请求失败] 广告请求频繁");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 1402, "广告请求频繁");
            return;
        }

        //2秒内不允许重复请求
        requesting = true;
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requesting = false;
            }
        }, 2000);

        if (!AdBlocker.canShowAd()) {
            if (adListener != null) {
                adListener.onAdError(1402, "不能展示插屏广告");
            }
            LogUtils.e(TAG, "[插屏广告请求失败] 不能展示插屏广告");
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 1402, "不能展示插屏广告");
            return;
        }

        // Only the candidate list is reset; the ad objects themselves stay cached in activityAds
        // for reuse.
        pendingAds.clear();
        //获取所有开启的常规插屏广告
        final List adPlugins = AdBlocker.getNormalPlatforms(AdType.INTERSTITIAL);
        if (adPlugins != null && !adPlugins.isEmpty()) {
            Iterator iterator = adPlugins.iterator();
            while (iterator.hasNext()) {
                IAdPlugin plugin = (IAdPlugin) iterator.next();
                if (plugin == null) {
                    continue;
                }

                //读取广告位参数
                Map params = AdParamManager.getParams(plugin.getAdPlatform());
                if (params == null) {
                    continue;
                }

                //已经创建好的广告
                Map innerMap = (Map) activityAds.get(activity.hashCode());
                if (innerMap == null) {
                    innerMap = new HashMap();
                    activityAds.put(activity.hashCode(), innerMap);
                }

                //原生广告位ID
                final String nativePosId = (String) params.get("nativePosId");
                //是否支持使用原生插屏广告
                if (plugin.isSupport(AdType.NATIVE_INTERSTITIAL) && AdBlocker.isNativeAdEnabled(AdType.NATIVE_INTERSTITIAL)) {
                    if (!TextUtils.isEmpty(nativePosId)) {
                        //创建广告
                        InterstitialAdInfo info = null;
                        // A cached ad is reused; only a cache miss asks the plugin to create one,
                        // and put then stores the same or new object.
                        IInterstitialAd ad = (IInterstitialAd) innerMap.get(nativePosId);
                        if (ad == null) {
                            ad = plugin.getNativeInterstitialAd(activity, nativePosId);
                        }

                        if (ad != null) {
                            innerMap.put(nativePosId, ad);

                            info = new InterstitialAdInfo();
                            info.setAdPlatform(plugin.getAdPlatform());
                            info.setAdPosId(nativePosId);
                            info.setInterstitialAd(ad);
                            pendingAds.add(info);
                        }
                    } else {
                        LogUtils.e(TAG, "[插屏广告不支持使用原生广告] 原生广告位ID为空");
                    }
                } else {
                    LogUtils.w(TAG, "[插屏广告不支持使用原生广告] 原生插屏广告开关已关闭");
                }

                final String adPosId = (String) params.get("interstitialPosId");
                // An empty regular id skips only the regular ad; a native entry added above for
                // this platform stays in pendingAds.
                if (TextUtils.isEmpty(adPosId)) {
                    LogUtils.e(TAG, "[插屏广告创建失败] 插屏广告位ID为空");
                    continue;
                }

                //创建广告
                InterstitialAdInfo info = null;

                IInterstitialAd ad = (IInterstitialAd) innerMap.get(adPosId);
                if (ad == null) {
                    ad = plugin.getInterstitialAd(activity, adPosId);
                }

                if (ad != null) {
                    innerMap.put(adPosId, ad);

                    info = new InterstitialAdInfo();
                    info.setAdPlatform(plugin.getAdPlatform());
                    info.setAdPosId(adPosId);
                    info.setInterstitialAd(ad);
                    pendingAds.add(info);
                }
            }

            //待支持广告列表
            if (!pendingAds.isEmpty()) {
                LogUtils.d(TAG, "[开始请求插屏广告...] " + pendingAds);
                loading = true;
                InterstitialAdLoader loader = new InterstitialAdLoader(pendingAds, new InterstitialAdLoader.LoaderCallback() {
                    @Override
                    public void onLoadFinished(List successList, List failedList, String msg) {
                        // Cleared first so any outcome allows the next request.
                        loading = false;
                        LogUtils.d(TAG, "[插屏广告请求结束] successList=" + successList + ", failedList=" + failedList + ", msg=" + msg);
                        // One success is enough to mark ready; failedList only affects the log.
                        if (successList != null && !successList.isEmpty()) {
                            ready = true;
                            ZeusAdsDebugLog.onLoaded(AdType.INTERSTITIAL, null);
                            if (adListener != null) {
                                adListener.onAdLoaded();
                            }
                            if (showPending) {
                                showPending = false;
                                // Shows on the activity captured by this request, with the scene
                                // field as it stands when loading ends.
                                show(activity, scene);
                            }
                        } else {
                            if (adListener != null) {
                                adListener.onAdError(1402, "[插屏广告加载失败] " + msg);
                            }
                            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 1402, "[插屏广告加载失败] " + msg);
                        }
                    }
                });
                loader.start();
            } else {
                LogUtils.e(TAG, "[插屏广告无法展示] 未找到可用的广告插件");
                if (adListener != null) {
                    adListener.onAdError(1402, "[插屏广告无法展示] 未找到可用的广告插件");
                }
                ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 1402, "[插屏广告无法展示] 未找到可用的广告插件");
            }
        } else {
            LogUtils.e(TAG, "[插屏广告无法展示] 未找到可用的广告平台");
            if (adListener != null) {
                adListener.onAdError(1402, "[插屏广告无法展示] 未找到可用的广告平台");
            }
            ZeusAdsDebugLog.onFailed(AdType.INTERSTITIAL, null, 1402, "[插屏广告无法展示] 未找到可用的广告平台");
        }
    }

    /**
     * The scene config is checked before anything else, so a refused scene neither shows nor
     * loads. A ready ad is shown at once; otherwise showPending is set and a load starts. If
     * requestAd rejects early, for example while loading, showPending stays set and the next
     * successful load shows.
     */
    public void showOrLoad(Activity activity, String scene) {
        if (!AdSceneConfigManager.canShowAd(AdType.INTERSTITIAL, scene)) {
            reportNotShowable(scene);
            return;
        }

        this.scene = scene;

        if (isReady()) {
            show(activity, scene);
        } else {
            showPending = true;
            requestAd(activity);
        }
    }

    /**
     * Clears pendingAds, the listener and ready, then detaches and destroys every cached ad for
     * every activity; showing, loading and requesting are left as they are.
     */
    public void destroy() {
        LogUtils.d(TAG, "[插屏广告 destroy] ");

        //清空待支持广告列表
        pendingAds.clear();

        //销毁广告
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        ready = false;
        adListener = null;

        //销毁所有广告
        if (activityAds != null) {
            // Two levels: the outer map goes by activity, each inner map by position id; inner
            // maps are emptied before the outer map is cleared.
            Iterator iterator = activityAds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Map ads = (Map) entry.getValue();
                if (ads != null && !ads.isEmpty()) {
                    Iterator innerIterator = ads.entrySet().iterator();
                    while (innerIterator.hasNext()) {
                        IInterstitialAd ad = (IInterstitialAd) ((Map.Entry) innerIterator.next()).getValue();
                        if (ad != null) {
                            ad.setAdListener(null);
                            ad.destroy();
                        }
                    }
                    ads.clear();
                }
            }
            activityAds.clear();
        }
    }

    /**
     * Drops one activity's cached ads: its map is removed from activityAds, matching entries leave
     * pendingAds, and each ad is detached and destroyed.
     */
    public void releaseActivity(Activity activity) {
        if (activity != null && activityAds != null) {
            Map ads = (Map) activityAds.remove(activity.hashCode());
            if (ads != null && !ads.isEmpty()) {
                Iterator pending = pendingAds.iterator();
                while (pending.hasNext()) {
                    // Only entries pointing to this activity's ads are removed; candidates
                    // belonging to other activities stay in the list.
                    if (ads.containsValue(((InterstitialAdInfo) pending.next()).getInterstitialAd())) {
                        pending.remove();
                    }
                }
                // Forced false so the next requestAd cannot report a fill that rested on the ads
                // destroyed here.
                ready = false;
                Iterator iterator = ads.entrySet().iterator();
                while (iterator.hasNext()) {
                    IInterstitialAd ad = (IInterstitialAd) ((Map.Entry) iterator.next()).getValue();
                    if (ad != null) {
                        ad.setAdListener(null);
                        ad.destroy();
                    }
                }
                ads.clear();
            }
        }
    }
}
