/*
 * Shows one banner ad per request. show() runs the activity, network, blocker and scene checks,
 * then fills a queue with candidate banners from each platform plugin, and showNextAd() displays
 * the head of that queue. An internal listener is attached to the shown banner. It forwards events
 * to the app listener, and when a banner fails while candidates remain, it moves on to the next
 * one. prepareContainer() supplies the parent view, either a FrameLayout in the activity's content
 * view or a RelativeLayout added as a separate window, cached per activity hash. clearActivity()
 * detaches one activity's containers and destroys its cached ads, and destroy() tears down every
 * cached ad.
 */
package com.zeus.ads.impl.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.appswitch.SwitchAdHelper;
import com.zeus.ads.impl.helper.DialogLauncher;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * description：横幅广告管理器
 */
public class BannerAdManager {

    private static final String TAG = "com.zeus.ads.impl.banner.BannerAdManager";
    /**
     * Guards only the lazy creation in getInstance().
     */
    private static final Object LOCK = new Object();

    private static BannerAdManager instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The banner that showNextAd() last displayed, or null. Each new show replaces it, and
     * destroy() clears it.
     */
    private IBannerAd bannerAd;
    /**
     * Holds BannerAdInfo candidates for the current show() call, in plugin order. show() empties
     * it at the start of each request.
     */
    private ConcurrentLinkedQueue pendingQueue;
    /**
     * Maps activity.hashCode() (boxed Integer) to a map from position id to IBannerAd. Later
     * show() calls on the same activity reuse these ads, and clearActivity() destroys them.
     */
    private Map adsByActivity = new HashMap(1);
    private IBannerAdListener adListener;
    /**
     * Either Gravity.TOP or Gravity.BOTTOM from the last show(). onAdError reuses it when it moves
     * on to the next candidate.
     */
    private int gravityFlag;
    /**
     * Weak, so the manager does not keep a finished activity alive. The error retry only runs
     * while get() still returns the activity.
     */
    private WeakReference activityRef;
    /**
     * Counts clicks since the last show, close or switch to a new candidate.
     */
    private int clickCount;
    private String scene;
    /**
     * True while the queue still held candidates when the current banner was polled. onAdError
     * uses it to choose between trying the next ad and reporting the failure.
     */
    private boolean showPending;
    /**
     * Holds two inner maps keyed "FrameLayout" and "RelativeLayout". Each maps an activity hash to
     * that activity's cached container.
     */
    private Map containersByType = new HashMap(2);
    /**
     * The container most recently returned by prepareContainer(). A null value means the window
     * path failed or the container was cleared.
     */
    private ViewGroup currentContainer;
    /**
     * The container that was visible before the latest switch. It is set to GONE but stays
     * attached so clearActivity() can still remove it.
     */
    private ViewGroup hidingContainer;

    /**
     * Both inner maps must exist up front, because prepareContainer() and clearActivity() cast and
     * use them without null checks.
     */
    private BannerAdManager() {
        containersByType.put("FrameLayout", new HashMap(1));
        containersByType.put("RelativeLayout", new HashMap(1));
        pendingQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Only the current banner is hidden. Cached ads and containers are kept, so a later show() can
     * reuse them.
     */
    public void hide() {
        LogUtils.d(TAG, "[banner广告 hide] ");
        if (bannerAd != null) {
            bannerAd.hide();
        }
    }

    /**
     * Releases the current banner and every cached ad across all activities. Containers in
     * containersByType are not touched here; clearActivity() removes those.
     */
    public void destroy() {
        LogUtils.d(TAG, "[banner广告 destroy] ");

        // The app listener is dropped first, so callbacks fired while ads are hidden or destroyed
        // below are not forwarded.
        adListener = null;
        if (bannerAd != null) {
            bannerAd.hide();
            bannerAd.setAdListener(null);
            bannerAd = null;
        }
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        if (pendingQueue != null) {
            pendingQueue.clear();
        }
        if (adsByActivity != null) {
            Set<Map.Entry> bannerEntrySet = adsByActivity.entrySet();
            for (Map.Entry bannerMapEntry : bannerEntrySet) {
                Map bannersMap = (Map) bannerMapEntry.getValue();
                if (bannersMap != null && bannersMap.size() > 0) {
                    // Each ad loses its listener before destroy(), so none of its callbacks reach
                    // innerAdListener during teardown. The per-activity map is then emptied.
                    for (Map.Entry bannerEntry : (Set<Map.Entry>) bannersMap.entrySet()) {
                        IBannerAd item = (IBannerAd) bannerEntry.getValue();
                        if (item != null) {
                            item.setAdListener(null);
                            item.destroy();
                        }
                    }
                    bannersMap.clear();
                }
            }
            adsByActivity.clear();
        }
    }

    /**
     * 设置banner广告回调监听器
     *
     * @param adListener banner广告回调监听器
     */
    public void setAdListener(IBannerAdListener adListener) {
        LogUtils.d(TAG, "[banner广告设置回调监听器对象] " + adListener);
        this.adListener = adListener;
    }

    /**
     * Attached to whichever banner showNextAd() displays. Ad events reach adListener only through
     * this object, which also feeds the debug log and the switch-ad helper.
     */
    private IBannerAdListener innerAdListener = new IBannerAdListener() {
        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[banner广告 onAdClick] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onClick(AdType.BANNER, scene);
            // Example: eleven clicks with no show or close between them push the count to 11 and
            // launch the error dialog. Every further click launches it again until the count is
            // reset.
            clickCount++;
            if (clickCount > 10) {
                DialogLauncher.launchErrorDialog();
            }

            if (adListener != null) {
                adListener.onAdClick(adPlatform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[banner广告 onAdClose] adPlatform=" + adPlatform + ", scene=" + scene);
            // Closing resets the click counter, as a new show does.
            clickCount = 0;
            if (adListener != null) {
                adListener.onAdClose(adPlatform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdError(int code, String msg) {
            LogUtils.e(TAG, "[banner广告 onAdError] code=" + code + ", msg=" + msg);
            // Errors are retried silently while candidates remain, so the app sees one onAdError
            // only after the queue drains. Example with three queued ads: the first error polls
            // the second, leaving one and keeping showPending true. The second error polls the
            // third, empties the queue and sets it false. The third error is then reported.
            if (showPending && activityRef != null && activityRef.get() != null) {
                // 当前广告失败时尝试队列中的下一个广告
                showNextAd((Activity) activityRef.get(), gravityFlag, scene);
            } else {
                if (adListener != null) {
                    adListener.onAdError(code, msg);
                }
                ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, code, msg);
            }
        }

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[banner广告 onAdLoaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.BANNER, scene);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[banner广告 onAdShow] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onShow(AdType.BANNER, scene);
            clickCount = 0;
            if (adListener != null) {
                adListener.onAdShow(adPlatform, scene);
            }

            SwitchAdHelper.prepareSwitchAd();
        }
    };

    /**
     * 展示banner广告
     *
     * @param activity    当前Activity
     * @param bannerGravity banner广告的位置
     */
    public void show(final Activity activity, final BannerGravity bannerGravity, final String scene) {
        LogUtils.d(TAG, "[请求展示banner广告] " + scene);
        // Both debug events are logged before any check, so even rejected requests are recorded.
        ZeusAdsDebugLog.callShow(AdType.BANNER, scene);
        ZeusAdsDebugLog.onRequest(AdType.BANNER, scene);

        // Failure codes used by this method: 1301 for a null activity, 2004 for no network, and
        // 1302 for a blocked ad, a disallowed scene, no platform, no parameters or an empty queue.
        if (activity == null) { // 当前页面为空时
            String errorMsg = "activity is null.";
            if (adListener != null) {
                adListener.onAdError(1301, errorMsg);
            }
            LogUtils.e(TAG, "[banner广告请求失败] " + errorMsg);

            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1301, errorMsg);
            return;
        }

        // These fields are stored before the network and blocker checks, so later callbacks use
        // this request's activity, gravity and scene.
        activityRef = new WeakReference(activity);
        gravityFlag = bannerGravity == BannerGravity.TOP ? Gravity.TOP
                : Gravity.BOTTOM;
        this.scene = scene;

        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) { // 无网络情况下
            String errorMsg = "无网络连接";
            if (adListener != null) {
                adListener.onAdError(2004, errorMsg);
            }
            LogUtils.e(TAG, "[banner广告请求失败] " + errorMsg);

            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 2004,
                    errorMsg);
            return;
        }

        if (!AdBlocker.canShowAd()) {
            String errorMsg = "不能展示banner广告";
            if (adListener != null) {
                adListener.onAdError(1302, errorMsg);
            }
            LogUtils.e(TAG, "[banner广告请求失败] " + errorMsg);

            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1302,
                    errorMsg);
            return;
        }

        // Dropping candidates left from an earlier request keeps them from being shown after this
        // one.
        pendingQueue.clear(); // 清空队列

        if (AdSceneConfigManager.canShowAd(AdType.BANNER, scene)) {
            List adPlugins = AdBlocker.getNormalPlatforms(AdType.BANNER);
            if (adPlugins != null && !adPlugins.isEmpty()) {
                Iterator iterator = adPlugins.iterator();
                // Each plugin is handled and then continue jumps back. Once the iterator is
                // exhausted, control falls to the queue check and always returns.
                while (true) {
                    if (iterator.hasNext()) {
                        IAdPlugin adPlugin = (IAdPlugin) iterator.next(); // 渠道插件
                        if (adPlugin == null) {
                            continue;
                        }

                        // Plugins with no parameters for their platform add no candidates.
                        Map params = AdParamManager.getParams(adPlugin
                                .getAdPlatform());
                        if (params != null) {
                            // Boxed activity.hashCode() is the key; clearActivity() removes by the
                            // same key.
                            Map platformAds = (Map) adsByActivity
                                    .get(activity.hashCode());
                            if (platformAds == null) {
                                platformAds = new HashMap();
                                adsByActivity.put(activity.hashCode(),
                                        platformAds);
                            }

                            String nativeBannerPosId = (String) params
                                    .get("nativePosId");
                            // Each plugin adds up to two candidates, native before standard.
                            // Example: with plugins A and B both fully configured, the queue is
                            // A-native, A-banner, B-native, B-banner.
                            if (adPlugin.isSupport(AdType.NATIVE_BANNER)
                                    && AdBlocker
                                    .isNativeAdEnabled(AdType.NATIVE_BANNER)) {
                                if (TextUtils.isEmpty(nativeBannerPosId)) {
                                    LogUtils.e(
                                            TAG,
                                            "[banner广告不支持使用原生广告] 原生广告位ID为空");
                                } else {
                                    IBannerAd nativeBannerAd = (IBannerAd) platformAds
                                            .get(nativeBannerPosId);
                                    // A cached ad for the same position id is reused, so a new one
                                    // is only created the first time.
                                    if (nativeBannerAd == null) {
                                        nativeBannerAd = adPlugin
                                                .getNativeBannerAd(activity,
                                                        nativeBannerPosId);
                                    }
                                    if (nativeBannerAd != null) {
                                        platformAds.put(nativeBannerPosId,
                                                nativeBannerAd);
                                        BannerAdInfo adInfo = new BannerAdInfo();
                                        adInfo.setAdPlatform(adPlugin
                                                .getAdPlatform());
                                        adInfo.setAdPosId(nativeBannerPosId);
                                        adInfo.setBannerAd(nativeBannerAd);
                                        pendingQueue.offer(adInfo);
                                    }
                                }
                            } else {
                                LogUtils.w(
                                        TAG,
                                        "[banner广告不支持使用原生广告] 原生banner广告开关已关闭");
                            }

                            // The standard banner is tried whatever the native branch did,
                            // including when that branch logged a warning.
                            String bannerPosId = (String) params
                                    .get("bannerPosId");
                            if (TextUtils.isEmpty(bannerPosId)) {
                                LogUtils.e(TAG,
                                        "[banner广告创建失败] banner广告位ID为空");
                            } else {
                                IBannerAd bannerAd = (IBannerAd) platformAds
                                        .get(bannerPosId);
                                if (bannerAd == null) {
                                    bannerAd = adPlugin.getBannerAd(activity,
                                            bannerPosId);
                                }
                                if (bannerAd != null) {
                                    platformAds.put(bannerPosId, bannerAd);
                                    BannerAdInfo adInfo = new BannerAdInfo();
                                    adInfo.setAdPlatform(adPlugin
                                            .getAdPlatform());
                                    adInfo.setAdPosId(nativeBannerPosId);
                                    adInfo.setBannerAd(bannerAd);
                                    pendingQueue.offer(adInfo);
                                }
                            }
                        }
                        continue;
                    }

                    // An empty queue here means no plugin produced an ad for any configured
                    // position id.
                    if (!pendingQueue.isEmpty()) {
                        showPending = true;
                        showNextAd(activity, gravityFlag, scene);
                    } else {
                        String errorMsg = "[banner广告无法展示] 未找到可用的广告参数";
                        if (adListener != null) {
                            adListener.onAdError(
                                    1302, errorMsg);
                        }

                        ZeusAdsDebugLog.onFailed(AdType.BANNER, scene,
                                1302, errorMsg);
                    }

                    return;
                }

            } else {
                String errorMsg = "[banner广告无法展示] 未找到可用的广告平台";
                if (adListener != null) {
                    adListener.onAdError(1302,
                            errorMsg);
                }

                ZeusAdsDebugLog.onFailed(AdType.BANNER, scene,
                        1302, errorMsg);

                return;
            }
        } else {
            String errorMsg = "[banner广告不能展示此场景] " + scene;
            if (adListener != null) {
                adListener.onAdError(1302,
                        errorMsg);
            }

            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene,
                    1302, errorMsg);
            return;
        }
    }

    /**
     * Polls the next candidate and shows it in a freshly prepared container. A null poll is
     * reported to the app as no fill with code 1302.
     */
    private void showNextAd(final Activity activity, final int gravity, final String scene) {
        BannerAdInfo adInfo = (BannerAdInfo) pendingQueue.poll();
        // Clearing showPending once the queue is empty makes the next onAdError report the failure
        // instead of polling an empty queue.
        if (pendingQueue.isEmpty()) {
            showPending = false;
        }

        if (adInfo != null) {
            // The old banner's listener is removed before hide(), so its late callbacks cannot
            // trigger another retry through innerAdListener.
            if (bannerAd != null) {
                bannerAd.setAdListener(null);
                bannerAd.hide();
            }

            clickCount = 0;
            bannerAd = adInfo.getBannerAd();
            if (bannerAd != null) {
                bannerAd.setAdListener(innerAdListener);
                // On the window path the container can be null if adding the window failed, and it
                // is passed to the ad as-is.
                bannerAd.show(activity,
                        prepareContainer(adInfo.getAdPlatform(), activity, gravity),
                        scene);
            }
        } else {
            String errorMsg = "[banner广告展示失败] 广告无填充";
            if (adListener != null) {
                adListener.onAdError(1302, errorMsg);
            }

            ZeusAdsDebugLog.onFailed(AdType.BANNER, scene, 1302, errorMsg);
        }
    }

    /**
     * Returns the parent view for the next banner and records which container is now visible.
     * Containers are created once per activity hash and reused after that.
     */
    private ViewGroup prepareContainer(AdPlatform adPlatform, Activity activity, int gravity) {
        ViewGroup contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id
                .content);
        ViewGroup container;
        // Takes the window path for the UC_AD and GDT_AD platforms, or when the SDK's game name
        // contains the checked substring. All other platforms use the content-view path.
        if (adPlatform == AdPlatform.UC_AD || adPlatform == AdPlatform.GDT_AD || ZeusSDK.getInstance().
                getGameName().contains("rainbowladder")) {
            // 这些平台的广告容器添加到独立窗口中
            container = (RelativeLayout) ((Map) this.containersByType.get("RelativeLayout")).get(activity.hashCode());
            if (container == null) {
                container = new RelativeLayout(activity);
                ((Map) this.containersByType.get("RelativeLayout")).put(Integer.valueOf(activity.hashCode()),
                        container);
            }

            // The incoming gravity is Gravity.TOP only when show() was asked for BannerGravity.TOP.
            int layoutGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            if (gravity == Gravity.TOP) {
                layoutGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }

            WindowManager.LayoutParams param = new WindowManager.LayoutParams();
            // The window only takes the banner's own size.
            param.width = WindowManager.LayoutParams.WRAP_CONTENT;
            param.height = WindowManager.LayoutParams.WRAP_CONTENT;
            param.gravity = layoutGravity;
            // The banner window does not take key focus away from the activity.
            param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    // A container already attached from an earlier show is removed and re-added,
                    // so the new layout params and gravity take effect. Any exception leaves the
                    // method returning null.
                    if (container.getParent() != null) {
                        windowManager.removeView(container);
                    }

                    windowManager.addView(container, param);
                } catch (Exception e) {
                    e.printStackTrace();
                    container = null;
                }
            } else {
                container = null;
            }
        } else {
            container = (FrameLayout) ((Map) this.containersByType.get("FrameLayout")).get(activity.hashCode());
            if (container == null) {
                container = new FrameLayout(activity);
                ((Map) this.containersByType.get("FrameLayout")).put(Integer.valueOf(activity.hashCode()), container);
            }

            int layoutGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            if (gravity == Gravity.TOP) {
                layoutGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }

            // Removing and re-adding moves the container to the top of the content view with the
            // new gravity. Removing a view that is not a child does nothing.
            contentView.removeView(container);
            contentView.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, layoutGravity));
        }

        // Only one hiding container is tracked. A previous hidingContainer reference is
        // overwritten without being detached here.
        this.hidingContainer = null;
        if (this.currentContainer != null && !this.currentContainer.equals(container)) {
            // The old container is hidden but not detached, so clearActivity can still find and
            // remove it.
            this.currentContainer.setVisibility(View.GONE);
            this.hidingContainer = this.currentContainer;
        }

        this.currentContainer = container;
        if (container != null) {
            // A reused container may have been set to GONE by an earlier switch.
            container.setVisibility(View.VISIBLE);
        }

        return container;
    }

    /**
     * Works through four steps: it detaches this activity's FrameLayout from the content view,
     * removes its RelativeLayout window, clears tracked containers whose context hash matches, and
     * then destroys the activity's cached ads.
     */
    public void clearActivity(Activity activity) {
        if (activity != null) {
            ViewGroup contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup container = (ViewGroup) ((Map) this.containersByType.get("FrameLayout"))
                    .get(activity.hashCode());
            // A cached container that is not attached is left in the map and is not removed here.
            if (container != null && container.getParent() != null) {
                container.removeAllViews();
                contentView.removeView(container);
                ((Map) this.containersByType.get("FrameLayout")).remove(Integer.valueOf(activity.hashCode()));
                // Whichever of the two tracked references points at the removed container is
                // cleared, so later switches do not touch a detached view.
                if (container.equals(this.hidingContainer)) {
                    this.hidingContainer = null;
                } else if (container.equals(this.currentContainer)) {
                    this.currentContainer = null;
                }
            }

            container = (ViewGroup) ((Map) this.containersByType.get("RelativeLayout")).get(activity.hashCode());
            if (container != null && container.getParent() != null) {
                container.removeAllViews();
                // The window removal is wrapped because removeView throws if the window manager no
                // longer holds the view. The map entry is removed in either case.
                WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (windows != null) {
                    try {
                        windows.removeView(container);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ((Map) this.containersByType.get("RelativeLayout")).remove(Integer.valueOf(activity.hashCode()));
                if (container.equals(this.hidingContainer)) {
                    this.hidingContainer = null;
                } else if (container.equals(this.currentContainer)) {
                    this.currentContainer = null;
                }
            }

            // Catches a tracked container that was not found in the maps by comparing its context
            // hash with the activity hash. Its children are removed and the reference is dropped.
            if (this.currentContainer != null && this.currentContainer.getContext() != null && this.currentContainer
                    .getContext().hashCode() == activity.hashCode()) {
                this.currentContainer.removeAllViews();
                this.currentContainer = null;
            }

            if (this.hidingContainer != null && this.hidingContainer.getContext() != null && this.hidingContainer
                    .getContext().hashCode() == activity.hashCode()) {
                this.hidingContainer.removeAllViews();
                this.hidingContainer = null;
            }

            if (this.adsByActivity != null) {
                // remove() both returns this activity's ads and drops the entry. Each ad is then
                // detached from its listener and destroyed.
                Map adsMap = (Map) this.adsByActivity.remove(Integer.valueOf(activity.hashCode()));
                if (adsMap != null && !adsMap.isEmpty()) {
                    Set adEntrys = adsMap.entrySet();
                    Iterator iterator = adEntrys.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry ad = (Map.Entry) iterator.next();
                        IBannerAd bannerAd = (IBannerAd) ad.getValue();
                        if (bannerAd != null) {
                            bannerAd.setAdListener(null);
                            bannerAd.destroy();
                        }
                    }

                    adsMap.clear();
                }
            }
        }

    }
}
