/*
 * Manages rewarded video ads as a singleton: it builds one slot per ad plugin that has a video
 * position id, loads the slots through RewardVideoLoader and shows the first ready ad. Ad
 * callbacks pass through innerListener, which updates shared state and forwards them to the single
 * app listener. A background preload loop starts 30 seconds after construction and again on each
 * load request, reloads slots that are not ready with growing delays, and stops after repeated
 * failures. It is restarted after a gap averaged from stored show events. The loading, requesting,
 * showing and ready flags, together with slots and lastLoadTime, are shared between the request
 * path, the preload loop and the callbacks.
 */
package com.zeus.ads.impl.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.appswitch.SwitchAdHelper;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.cache.AdEventStore;
import com.zeus.ads.impl.model.AdEventModel;
import com.zeus.ads.impl.helper.DialogLauncher;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.ads.impl.thread.ThreadManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVideoManager {
    private static final String TAG = "com.zeus.ads.impl.reward.RewardVideoManager";
    /**
     * Created lazily in getInstance under the class-level lock.
     */
    private static RewardVideoManager instance;
    /**
     * The one app-facing listener; every forwarding call checks it for null first.
     */
    private IRewardVideoAdListener listener;
    /**
     * Ad picked by the latest showAd; its listener is detached before it is replaced, and
     * releaseAds clears it when its activity is released.
     */
    private IRewardVideoAd rewardAd;
    /**
     * When true, load outcomes from loadAd are only logged, not reported to the listener;
     * requestAndShow always resets it to false.
     */
    private boolean fromCache;
    /**
     * Platform of the most recent shown ad, set in onAdShow and reported in the reward analytics
     * event.
     */
    private AdPlatform platform;
    /**
     * Set by requestAndShow when nothing is ready, so the load callback shows the ad with the
     * stored scene once loading succeeds; requestAd clears it.
     */
    private boolean pendingShow;
    /**
     * Request throttle: true for two seconds after a request passes the loading checks; it also
     * pauses the preload loop.
     */
    private boolean requesting;
    /**
     * True while a foreground load runs, which rejects further loadAd calls and pauses preloading.
     */
    private boolean loading;
    /**
     * Cached readiness, rewritten by each isReady scan, set on load success and cleared when an ad
     * is shown.
     */
    private boolean ready;
    private String scene;
    /**
     * Time an ad first became ready, with 0 meaning unset; onAdShow stores now minus this value as
     * the load-to-show gap and then resets it.
     */
    private long lastLoadTime;
    /**
     * Rebuilt on every loadAd and read by the preload loop, isReady, showAd and releaseAds.
     */
    private List<RewardVideoSlot> slots;
    /**
     * Ad objects keyed by activity hashCode and then by position id, so repeated requests from one
     * activity reuse the same plugin ads until releaseAds destroys them.
     */
    private Map<Integer, Map<String, IRewardVideoAd>> adsByActivity = new HashMap<>(1);
    /**
     * Clicks during the current show; more than 10 launch an error dialog.
     */
    private int clickCount;
    /**
     * True between onAdShow and onAdClose, which pauses preloading while an ad is on screen.
     */
    private boolean showing;
    /**
     * Preload loop flag; each scheduled task exits when it is false, ending the chain.
     */
    private boolean preloading;
    /**
     * Index into getRetryDelay. Each preload attempt increments it, a success resets it to 0, and
     * preloading stops once it reaches 6 with nothing ready.
     */
    private int retryStage;
    private final static Object lock = new Object();

    private RewardVideoManager() {
        slots = new ArrayList<>();
        // The first preload is deferred by 30 seconds after the singleton is created.
        ThreadManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPreload();
            }
        }, 30000);

    }

    /**
     * Starts the loop only if it is not already running. retryStage is set to 1 afterwards, so the
     * first scheduled wait uses the previous stage: on the very first start that is stage 0, which
     * gives the default 30 seconds.
     */
    private void startPreload() {
        if (!preloading) {
            preloading = true;
            scheduleLoad();
        }
        // Reset even when the loop is already running, so the next rescheduling waits only 5
        // seconds.
        retryStage = 1;
    }

    // Restarts preloading after the average gap derived from recent show events.
    private void scheduleRestartCache() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reads up to six stored show events; the preload loop trims the store to that
                // count.
                List<AdEventModel> events = AdEventStore.getInstance().queryEvents(AdType.VIDEO.getValue(),
                        "show", 6);
                if (events == null || events.isEmpty()) {
                    return;
                }

                // Two averages are built: the load-to-show gap stored with each event, and the
                // spacing of the show timestamps themselves.
                long duration = 0;
                int durationCount = 0;
                long out = 0;
                int outCount = 0;
                long preTime = 0;
                for (AdEventModel item : events) {
                    long itemDuration = item.getLoadShowGap();
                    long itemTime = item.getTimestamp();
                    // Only gaps in (0, 30 min] count. A show with lastLoadTime unset stores a gap
                    // near the epoch time, so it is excluded.
                    if (itemDuration > 0 && itemDuration <= 1800000L) {
                        duration += itemDuration;
                        durationCount++;
                    }
                    if (itemTime > 0) {
                        // The first timestamp is measured against now and each later one against
                        // the previous event. For events 10 and 20 minutes ago, in that order, out
                        // is 10 + 10 minutes over 2, which averages to 10 minutes.
                        if (preTime == 0) {
                            out = Math.abs(System.currentTimeMillis() - itemTime);
                        } else {
                            out += Math.abs(itemTime - preTime);
                        }
                        outCount++;
                        preTime = itemTime;
                    }
                }
                if (duration > 0) {
                    // durationCount is nonzero whenever duration is positive, so the division is
                    // safe; the average is capped at 30 minutes.
                    duration = (duration / durationCount);
                    duration = Math.min(duration, 1800000L);
                }
                LogUtils.d(TAG, "[restart cache] loaded --> show gap:" + duration);

                if (out > 0) {
                    out = (out / outCount);
                    out = Math.min(out, 1800000L);
                }
                LogUtils.d(TAG, "[restart cache] show --> show gap:" + out);

                long gap = 0;
                // With only one average available it is used alone, otherwise the two are
                // averaged. For example, 4 and 10 minutes give 7 minutes; a gap of 0 schedules
                // nothing, leaving preloading off until loadAd calls startPreload.
                if (duration <= 0 || out <= 0) {
                    gap = Math.max(duration, out);
                } else {
                    gap = (duration + out) / 2;
                }
                LogUtils.d(TAG, "[restart cache] gap:" + gap);
                if (gap > 0) {
                    ThreadManager.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPreload();
                        }
                    }, gap);
                }
            }
        };
        // The event query and the averaging run on the ThreadManager, not on the caller's thread.
        ThreadManager.getInstance().post(runnable);
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Scans the slots live instead of trusting the cached flag, and writes the result back to
     * ready; test mode always reports true.
     */
    public synchronized boolean isReady() {
        if (AdBlocker.isTestMode()) {
            ready = true;
            return true;
        }
        ready = false;
        if (slots != null && !slots.isEmpty()) {
            for (RewardVideoSlot t : slots) {
                IRewardVideoAd ad = t.getRewardVideoAd();
                if (ad != null && ad.isReady()) {
                    ready = true;
                    // Seeds lastLoadTime the first time a ready ad is seen, so the show gap can be
                    // measured even if the load callback did not set it.
                    if (lastLoadTime <= 0) {
                        lastLoadTime = System.currentTimeMillis();
                    }
                    break;
                }
            }
        }
        LogUtils.d(TAG, "[激励视频广告 isReady] " + ready);
        return ready;
    }

    private void resetPreloading() {
        preloading = false;
    }

    /**
     * Stages 1 to 6 ramp from 5 seconds to 4 minutes; stage 0 (after a success) and any other
     * value wait 30 seconds.
     */
    private long getRetryDelay() {
        switch (retryStage) {
            case 1:
                return 5 * 1000;
            case 2:
                return 15 * 1000;
            case 3:
                return 30 * 1000;
            case 4:
                return 1 * 60 * 1000;
            case 5:
                return 2 * 60 * 1000;
            case 6:
                return 4 * 60 * 1000;
            default:
                return 30 * 1000;
        }
    }

    /**
     * Double-checked creation: the unsynchronized check avoids taking the lock once the instance
     * exists.
     */
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RewardVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each run reschedules itself, using the delay computed when it was posted, until preloading
     * is cleared or the stage limit ends the chain.
     */
    private void scheduleLoad() {
        ThreadManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!preloading) {
                    return;
                }

                // Keeps only the newest six stored show events.
                do {
                    // The do-while(false) lets break skip trimming. Up to 100 events are read per
                    // pass and every one from index 6 onward is deleted.
                    List<AdEventModel> events = AdEventStore.getInstance().queryEvents(AdType.VIDEO.getValue(),
                            "show", 100);
                    if (events == null) {
                        break;
                    }
                    int size = events.size();
                    if (size <= 6) {
                        break;
                    }

                    for (int i = 6; i < events.size(); i++) {
                        AdEventModel model = events.get(i);
                        AdEventStore.getInstance().deleteEvent(model);
                    }
                } while (false);
                
                boolean visible = AppUtils.isAppForeground();
                // While the app is in the background or offline, or a load, request or show is in
                // progress, or there are no slots yet, the loop only waits again, without raising
                // the stage.
                if (!visible || !NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())
                        || loading || requesting || showing || slots == null || slots.isEmpty()) {
                    scheduleLoad();
                    return;
                }
                List<RewardVideoSlot> loadSlots = new ArrayList<>();
                // Locks the manager because the synchronized request methods clear and rebuild
                // slots.
                synchronized (RewardVideoManager.this) {
                    for (RewardVideoSlot item : slots) {
                        IRewardVideoAd ad = item.getRewardVideoAd();
                        // Ready slots are left alone; only slots with an existing ad object that
                        // is not ready are reloaded.
                        if (ad != null && !ad.isReady()) {
                            loadSlots.add(item);
                        }
                    }
                }
                if (!loadSlots.isEmpty() && AdBlocker.canShowRewardAd()) {
                    LogUtils.d(TAG, "[开始请求缓存激励视频广告...] " + loadSlots);
                    // For example, a stage of 1 becomes 2 here, so after a failed load the next
                    // attempt waits 15 seconds.
                    retryStage++;
                    new RewardVideoLoader(loadSlots, new RewardVideoLoader.LoadCallback() {
                        @Override
                        public void onFinished(List<RewardVideoSlot> success, List<RewardVideoSlot> failed, String message) {
                            LogUtils.d(TAG, "[请求缓存激励视频广告结束] successList=" + success + ", failedList=" + failed + ", msg=" + message);
                            if (success != null && !success.isEmpty()) {
                                // Success drops back to stage 0, so later checks wait the default
                                // 30 seconds.
                                retryStage = 0;
                                if (lastLoadTime <= 0) {
                                    lastLoadTime = System.currentTimeMillis();
                                }
                            } else if (!isReady()) {
                                if (retryStage >= 6) {
                                    resetPreloading();
                                    scheduleRestartCache();
                                    return;
                                }
                            }
                            scheduleLoad();
                        }
                    }).load();
                } else {
                    // With nothing to reload, or reward ads blocked, it keeps polling at the
                    // current delay.
                    scheduleLoad();
                }
            }
        }, getRetryDelay());
    }

    /**
     * Runs inside the synchronized request methods. Each guard reports to the listener only when
     * fromCache is false, but always to the debug log.
     */
    private void loadAd(final Activity activity) {
        LogUtils.d(TAG, "[请求激励视频广告] isCache=" + fromCache);
        // Runs before every guard, so even a failed request revives the preload loop and resets
        // its stage to 1.
        startPreload();
        ZeusAdsDebugLog.onRequest(AdType.VIDEO, null);
        if (activity == null) {
            if (!fromCache && listener != null) {
                listener.onAdError(1601, "activity is null.");
            }
            LogUtils.e(TAG, "[激励视频广告请求失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1601, "activity is null.");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            if (!fromCache && listener != null) {
                listener.onAdError(2004, "无网络连接");
            }
            LogUtils.e(TAG, "[激励视频广告请求失败] 无网络连接");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 2004, "无网络连接");
            return;
        }

        if (AdBlocker.isTestMode()) {
            isReady();
        }

        // Relies on the cached flag from the last scan or load; only test mode refreshes it here.
        if (ready) {
            LogUtils.d(TAG, "[reward video is already loaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.VIDEO, null);
            if (!fromCache && listener != null) {
                listener.onAdLoaded();
            }
            return;
        }

        if (loading) {
            if (!fromCache && listener != null) {
                listener.onAdError(1602, "[激励视频广告请求失败] 广告正在loading，请勿重复请求");
            }
            LogUtils.e(TAG, "[激励视频广告请求失败] 广告正在loading，请勿重复请求");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1602, "[激励视频广告请求失败] 广告正在loading，请勿重复请求");
            return;
        }

        if (requesting) {
            if (!fromCache && listener != null) {
                listener.onAdError(1602, "[激励视频广告请求失败] 广告请求频繁");
            }
            LogUtils.e(TAG, "[激励视频广告请求失败] 广告请求频繁");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1602, "[激励视频广告请求失败] 广告请求频繁");
            return;
        }

        // Set before the blocker check, so a blocked request still occupies the two-second window;
        // the flag is cleared later on the main thread.
        requesting = true;
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requesting = false;
            }
        }, 2000);

        if (!AdBlocker.canShowRewardAd()) {
            if (!fromCache && listener != null) {
                listener.onAdError(1602, "不能展示激励视频广告");
            }
            LogUtils.e(TAG, "[激励视频广告请求失败] 不能展示激励视频广告");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1602, "不能展示激励视频广告");
            return;
        }

        // Slots are cleared before plugins are checked, so an empty plugin list also leaves no
        // slots for the preload loop.
        slots.clear();
        List<IAdPlugin> adPlugins = AdBlocker.getRewardPlatforms(AdType.VIDEO);
        if (adPlugins == null || adPlugins.isEmpty()) {
            LogUtils.e(TAG, "[激励视频广告无法展示] 未找到可用的广告平台");
            if (!fromCache && listener != null) {
                listener.onAdError(1602, "[激励视频广告无法展示] 未找到可用的广告平台");
            }
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1602, "[激励视频广告无法展示] 未找到可用的广告平台");
            return;
        }
        for (IAdPlugin item : adPlugins) {
            if (item == null) {
                continue;
            }
            Map<String, String> adMap = AdParamManager.getParams(item.getAdPlatform());
            if (adMap == null) {
                continue;
            }
            // The per-activity map is created even when the position id turns out empty.
            int id = activity.hashCode();
            Map<String, IRewardVideoAd> ads = adsByActivity.get(id);
            if (ads == null) {
                ads = new HashMap<>();
                adsByActivity.put(id, ads);
            }
            String adId = adMap.get("videoPosId");
            if (TextUtils.isEmpty(adId)) {
                LogUtils.e(TAG, "[激励视频广告创建失败] 激励视频广告位ID为空");
                continue;
            }

            // Reuses the ad already made for this activity and position id, and asks the plugin
            // only when there is none.
            IRewardVideoAd temp = ads.get(adId);
            if (temp == null) {
                temp = item.getRewardVideoAd(activity, adId);
            }
            if (null != temp) {
                ads.put(adId, temp);
                RewardVideoSlot slot = new RewardVideoSlot();
                slot.setPlatform(item.getAdPlatform());
                slot.setAdPosId(adId);
                slot.setRewardVideoAd(temp);
                slots.add(slot);
            } else {
                LogUtils.e(TAG, "[激励视频广告创建失败] 不支持激励视频广告");
            }
        }

        if (slots.isEmpty()) {
            LogUtils.e(TAG, "[激励视频广告无法展示] 未找到可用的广告插件");
            if (!fromCache && listener != null) {
                listener.onAdError(1602, "[激励视频广告无法展示] 未找到可用的广告插件");
            }
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1602, "[激励视频广告无法展示] 未找到可用的广告插件");
            return;
        }

        LogUtils.d(TAG, "[开始请求激励视频广告...] " + slots);
        // Cleared in the callback; until then further loadAd calls fail and preloading pauses.
        loading = true;
        new RewardVideoLoader(slots, new RewardVideoLoader.LoadCallback() {
            @Override
            public void onFinished(List<RewardVideoSlot> success, List<RewardVideoSlot> failed, String message) {
                loading = false;
                LogUtils.d(TAG, "[激励视频广告请求结束] successList=" + success + ", failedList=" + failed);

                if (success != null && !success.isEmpty()) {
                    if (lastLoadTime <= 0) {
                        lastLoadTime = System.currentTimeMillis();
                    }
                    // Any single successful slot marks the manager ready.
                    ready = true;
                    ZeusAdsDebugLog.onLoaded(AdType.VIDEO, null);
                    if (!fromCache && listener != null) {
                        listener.onAdLoaded();
                    }

                    if (pendingShow) {
                        // Cleared before showAd so the stored scene is shown only once per
                        // requestAndShow.
                        pendingShow = false;
                        showAd(activity, scene);
                    }
                } else {
                    if (!fromCache && listener != null) {
                        listener.onAdError(1602, "[激励视频广告加载失败] " + message);
                    }
                    ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1602, "[激励视频广告加载失败] " + message);
                }
            }
        }).load();
    }

    /**
     * Replaces any previous listener; only one receives events.
     */
    public void setAdListener(IRewardVideoAdListener listener) {
        LogUtils.d(TAG, "[激励视频广告设置回调监听器对象] " + listener);
        this.listener = listener;
    }

    public synchronized void requestAd(final Activity activity) {
        requestAd(activity, false);
    }

    /**
     * Clears pendingShow so a load started by an earlier requestAndShow does not show after this
     * plain request.
     */
    public synchronized void requestAd(final Activity activity, boolean fromCache) {
        this.fromCache = fromCache;
        this.pendingShow = false;
        loadAd(activity);
    }

    /**
     * Shows at once if a live scan finds a ready ad; otherwise loads and lets the load callback
     * show it, reporting failures because fromCache is false.
     */
    public synchronized void requestAndShow(final Activity activity, String scene) {
        fromCache = false;
        this.scene = scene;
        if (isReady()) {
            showAd(activity, scene);
        } else {
            pendingShow = true;
            loadAd(activity);
        }
    }

    public synchronized void showAd(final Activity activity, final String scene) {
        LogUtils.d(TAG, "[开始请求展示激励视频广告] " + scene);

        // Test mode fires the full show, click, finish, close and reward sequence synchronously,
        // without an ad and before the null-activity check.
        if (AdBlocker.isTestMode()) {
            if (listener != null) {
                AdPlatform platform = AdPlatform.TEST;
                listener.onAdShow(platform, scene);
                listener.onVideoPlayStart();
                listener.onAdClick(platform, scene);
                listener.onVideoPlayFinish();
                listener.onAdClose(platform, scene);
                listener.onAdReward();
            }
            return;
        }

        ZeusAdsDebugLog.callShow(AdType.VIDEO, scene);
        if (activity == null) {
            if (listener != null) {
                listener.onAdError(1601, "activity is null.");
            }
            LogUtils.e(TAG, "[激励视频广告展示失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, scene, 1601, "activity is null.");
            return;
        }
        // Stored for innerListener, whose reward and finish callbacks report the manager's scene,
        // not their own.
        this.scene = scene;

        if (!AdBlocker.canShowRewardAd()) {
            if (listener != null) {
                listener.onAdError(1602, "不能展示激励视频广告");
            }
            LogUtils.e(TAG, "[激励视频广告请求失败] 不能展示激励视频广告");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, 1602, "不能展示激励视频广告");
            return;
        }

        // Rescans because slots may have loaded or expired since the cached flag was set.
        isReady();
        if (!ready) {
            if (listener != null) {
                listener.onAdError(1602, "激励视频广告没有填充好，请先加载广告填充后再展示");
            }
            LogUtils.e(TAG, "[激励视频广告展示失败] 激励视频广告没有填充好，请先加载广告填充后再展示");
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, scene, 1602, "激励视频广告没有填充好，请先加载广告填充后再展示");
            return;
        }

        if (rewardAd != null) {
            // Detaches the previous ad so its late callbacks no longer reach innerListener.
            rewardAd.setAdListener(null);
            rewardAd = null;
        }

        if (slots != null && !slots.isEmpty()) {
            // Takes the first ready ad in slot order, which follows the plugin order returned by
            // AdBlocker.
            for (RewardVideoSlot t : slots) {
                IRewardVideoAd item = t.getRewardVideoAd();
                if (item != null && item.isReady()) {
                    rewardAd = item;
                    break;
                }
            }
        }

        clickCount = 0;
        // Even with a ready ad, a scene rejected by AdSceneConfigManager ends in an error and
        // nothing is shown.
        if (rewardAd != null && AdSceneConfigManager.canShowAd(AdType.VIDEO, scene)) {
            rewardAd.setAdListener(innerListener);
            rewardAd.setAdScene(scene);
            rewardAd.show(activity, scene);
        } else {
            LogUtils.e(TAG, "[激励视频广告不能展示此场景] " + scene);
            if (listener != null) {
                listener.onAdError(1602, "[激励视频广告不能展示此场景] " + scene);
            }
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, scene, 1602, "[激励视频广告不能展示此场景] " + scene);
        }
    }

    /**
     * Relays ad events to the app listener and keeps the manager's flags, click counter, analytics
     * and event store in step.
     */
    private final IRewardVideoAdListener innerListener = new IRewardVideoAdListener() {

        @Override
        public void onAdShow(final AdPlatform platform, final String scene) {
            LogUtils.d(TAG, "[激励视频广告 onAdShow] adPlatform=" + platform + ", scene=" + scene);
            ZeusAdsDebugLog.onShow(AdType.VIDEO, scene);
            RewardVideoManager.this.platform = platform;

            clickCount = 0;
            // Cleared so the next loadAd does not answer "already loaded" with the ad just
            // consumed.
            ready = false;
            showing = true;
            if (listener != null) {
                listener.onAdShow(platform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();

            // Stores the show event off the callback thread; these rows feed scheduleRestartCache.
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AdEventModel model = new AdEventModel();
                    model.setAdEvent("show");
                    model.setAdPlatform(platform.getValue());
                    model.setAdType(AdType.VIDEO.getValue());
                    model.setLoadShowGap(System.currentTimeMillis() - lastLoadTime);
                    AdEventStore.getInstance().insertEvent(model);
                    // Reset so the next stored gap is measured from the next load, not this one.
                    lastLoadTime = 0;
                }
            });
        }

        @Override
        public void onAdClick(AdPlatform platform, String scene) {
            LogUtils.d(TAG, "[激励视频广告 onAdClick] adPlatform=" + platform + ", scene=" + scene);
            ZeusAdsDebugLog.onClick(AdType.VIDEO, scene);
            // The counter resets on show, play start and close, so only the 11th click within one
            // playback launches the dialog.
            if (++clickCount > 10) {
                clickCount = 0;
                DialogLauncher.launchErrorDialog();
            }
            if (listener != null) {
                listener.onAdClick(platform, scene);
            }
            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdError(int errCode, String errMsg) {
            LogUtils.e(TAG, "[激励视频广告 onAdError] code=" + errCode + ", msg=" + errMsg);
            ZeusAdsDebugLog.onFailed(AdType.VIDEO, null, errCode, errMsg);
            if (listener != null) {
                listener.onAdError(errCode, errMsg);
            }
        }

        @Override
        public void onAdClose(AdPlatform platform, String scene) {
            LogUtils.d(TAG, "[激励视频广告 onAdClose] adPlatform=" + platform + ", scene=" + scene);
            clickCount = 0;
            showing = false;
            if (listener != null) {
                listener.onAdClose(platform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        // Reward analytics use the manager's scene and platform fields from the latest show, and
        // the reward time is recorded after the listener is told.
        @Override
        public void onAdReward() {
            LogUtils.d(TAG, "[激励视频广告 onAdReward] ");

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "ad_reward";
            info.scene = scene;
            info.adType = AdType.VIDEO;
            info.adPlat = platform;
            ZeusAdsAnalytics.adEvent(info);

            ZeusAdsDebugLog.onReward(AdType.VIDEO, scene);
            if (listener != null) {
                listener.onAdReward();
            }
            AdBlocker.recordRewardTime();
        }

        @Override
        public void onAdRewardFailed() {
            LogUtils.d(TAG, "[激励视频广告 onAdRewardFailed] ");
            ZeusAdsDebugLog.onRewardFailed(AdType.VIDEO, scene);
            if (listener != null) {
                listener.onAdRewardFailed();
            }
        }

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[激励视频广告 onAdLoaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.VIDEO, null);
            if (listener != null) {
                listener.onAdLoaded();
            }
            // Overwrites the time unconditionally, unlike the other paths that set it only when
            // unset.
            lastLoadTime = System.currentTimeMillis();
        }

        @Override
        public void onVideoPlayStart() {
            LogUtils.d(TAG, "[激励视频广告 onVideoPlayStart] ");
            clickCount = 0;
            if (listener != null) {
                listener.onVideoPlayStart();
            }
        }

        @Override
        public void onVideoPlayFinish() {
            LogUtils.d(TAG, "[激励视频广告 onVideoPlayFinish] ");
            ZeusAdsDebugLog.onFinish(AdType.VIDEO, scene);
            if (listener != null) {
                listener.onVideoPlayFinish();
            }

            SwitchAdHelper.prepareSwitchAd();
        }
    };

    /**
     * Releases every ad created for this activity: each is detached and destroyed, any slot
     * holding it is dropped, and rewardAd is cleared if it was one of them.
     */
    public synchronized void releaseAds(Activity activity) {
        if (activity == null) {
            return;
        }
        if (adsByActivity == null) {
            return;
        }
        int id = activity.hashCode();
        // Keyed by hashCode, the same key loadAd used when storing the ads.
        Map<String, IRewardVideoAd> ads = adsByActivity.remove(id);
        if (ads == null || ads.isEmpty()) {
            return;
        }
        for (Map.Entry<String, IRewardVideoAd> temp : ads.entrySet()) {
            IRewardVideoAd item = temp.getValue();
            if (item != null) {
                item.setAdListener(null);
                item.destroy();
                // Walks backward so removing a slot does not shift indices that have not yet been
                // checked; matching is by identity.
                for (int i = slots.size() - 1; i >= 0; i--) {
                    if (slots.get(i).getRewardVideoAd() == item) {
                        slots.remove(i);
                    }
                }
                if (rewardAd == item) {
                    rewardAd = null;
                }
            }
        }
        ads.clear();
    }
}
