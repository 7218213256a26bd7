/*
 * Keeps one shared manager that loads native ads from every enabled platform and shows one of
 * them, either at a pixel position over the activity content or inside a container supplied by the
 * caller. requestAd builds one NativeAdInfo per platform that has a position id, reusing ad
 * objects cached per activity, and hands the list to NativeAdLoader. The loader callback sets
 * ready and, when a load-and-show call is waiting, replays the show using the stored geometry or
 * container. Both show paths end in showCurrentAd, which picks the first ready ad and attaches
 * internalListener so that events reach the caller's listener. The flags ready, loading,
 * requestThrottled and showPending are plain fields shared by these calls.
 */
package com.zeus.ads.impl.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.appswitch.SwitchAdHelper;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.ads.impl.helper.DialogLauncher;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdManager {

    private static final String TAG = "com.zeus.ads.impl.nativead.NativeAdManager";

    private static NativeAdManager instance;
    private static final Object LOCK = new Object();

    /**
     * Ad chosen by the last successful showCurrentAd; hide and destroy act on it, and the next
     * show hides it and detaches its listener before replacing it.
     */
    private INativeAd currentAd;

    private INativeAdListener adListener;
    /**
     * Written by isReady, by a successful load, by onAdShow and by destroy. requestAd reads the
     * field directly, so its value is whatever the last of these left.
     */
    private boolean ready;
    private String scene;
    /**
     * Keyed by activity.hashCode(). showAtPosition clears the map before adding a new layout, so
     * that path leaves at most one entry.
     */
    private Map<Integer, FrameLayout> layoutsByActivity = new HashMap<>(1);

    /**
     * Stored by loadAndShowAtPosition and loadInContainer for the loader callback. A non-null
     * pendingContainer selects the container path, otherwise pendingX, pendingY, pendingWidth and
     * pendingHeight are used.
     */
    private ViewGroup pendingContainer;
    private int pendingX;
    private int pendingY;
    private int pendingWidth;
    private int pendingHeight;
    private boolean showPending;

    /**
     * Set once a request passes the listener, network, ready and loading checks, and cleared by a
     * runnable handed to runOnMainThread with 2000L. While it is set, requests fail with 1502.
     */
    private boolean requestThrottled;
    private boolean loading;
    /**
     * Click counter since the last show, close or showCurrentAd call; internalListener uses it to
     * open the error dialog.
     */
    private int clickCount;

    /**
     * Rebuilt on each request in the order of the platform list. isReady and showCurrentAd scan it
     * in that order, so the earliest ready platform wins.
     */
    private List<NativeAdInfo> pendingAds = new ArrayList<NativeAdInfo>();

    /**
     * Activity hash mapped to position id mapped to ad object, so a later request from the same
     * activity reuses the object instead of asking the plugin for a new one.
     */
    private Map<Integer, Map<String, INativeAd>> adCache = new HashMap<Integer, Map<String, INativeAd>>(1);

    /**
     * Attached only to currentAd. Every callback logs and forwards to adListener when one is set;
     * click, show and close also call SwitchAdHelper.prepareSwitchAd.
     */
    private INativeAdListener internalListener = new INativeAdListener() {

        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {

            LogUtils.d(TAG, "[原生广告 onAdClick] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onClick(AdType.NATIVE, scene);

            // Once a show resets the count to 0, the 11th click brings clickCount to 11 and opens
            // the error dialog. Each later click also opens it until a show, close or
            // showCurrentAd resets the count.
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
        public void onAdError(int code, String message) {
            LogUtils.e(TAG, "[原生广告 onAdError] code=" + code + ", msg=" + message);
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, code, message);
            if (adListener != null) {
                adListener.onAdError(code, message);
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[原生广告 onAdShow] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onShow(AdType.NATIVE, scene);
            clickCount = 0;
            // Clearing the flag makes the next requestAd start a fresh load rather than report the
            // consumed ad as loaded.
            ready = false;
            if (adListener != null) {
                adListener.onAdShow(adPlatform, scene);
            }
            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[原生广告 onAdClose] adPlatform=" + adPlatform + ", scene=" + scene);
            clickCount = 0;
            if (adListener != null) {
                adListener.onAdClose(adPlatform, scene);
            }
            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[原生广告 onAdLoaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.NATIVE, null);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    private NativeAdManager() {
    }

    /**
     * 原生广告资源是否已填充好，可以展示
     *
     * @return is ready
     */
    public boolean isReady() {
        // Recomputes the flag by scanning pendingAds and stores it in the field, so calling this
        // also changes what requestAd sees next.
        ready = false;
        if (pendingAds != null && pendingAds.size() > 0) {
            for (NativeAdInfo nativeAdInfo : pendingAds) {
                INativeAd nativeAd = nativeAdInfo.getNativeAd();
                if (nativeAd != null && nativeAd.isReady()) {
                    ready = true;
                    break;
                }
            }
        }
        LogUtils.d(TAG, "[原生广告 isReady] " + ready);
        return ready;
    }

    public static NativeAdManager getInstance() {

        // Lazily creates the single instance; the inner null check stops a second instance when
        // two threads pass the outer check together.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 隐藏原生广告
     */
    public void hide() {

        LogUtils.d(TAG, "[原生广告 hide] ");
        if (currentAd != null) {
            currentAd.hide();
        }
    }

    /**
     * 添加原生广告在窗口中
     *
     * @param activity activity
     * @param scene    scene
     * @param x        相对左上角的x坐标，单位：像素。负数按其绝对值处理
     * @param y        相对左上角的y坐标，单位：像素。负数按其绝对值处理
     * @param width    广告视图宽度，单位：像素
     * @param height   广告视图高度，单位：像素
     */
    public void showAtPosition(Activity activity, String scene, int x, int y, int width, int height) {

        LogUtils.d(TAG, "[请求展示原生广告] " + scene);
        ZeusAdsDebugLog.callShow(AdType.NATIVE, scene);
        if (activity == null) {
            if (adListener != null) {
                adListener.onAdError(1501, "activity is null.");
            }
            LogUtils.e(TAG, "[原生广告展示失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, scene, 1501, "activity is null.");
            return;
        }

        this.scene = scene;
        LogUtils.d(TAG, "[原生广告展示坐标参数] x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
        // 先计算传入的x,y
        x = x < 0 ? -x : x;
        y = y < 0 ? -y : y;

        // This check runs before any layout change, so a blocked show leaves the views untouched.
        if (!AdBlocker.canShowAd()) {
            if (adListener != null) {
                adListener.onAdError(1502, "不能展示原生广告");
            }
            LogUtils.e(TAG, "[原生广告展示失败] 不能展示原生广告");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, scene, 1502, "不能展示原生广告");
            return;
        }

        // The activity's content frame; the ad layout is added to it as an overlay child.
        FrameLayout rootContainer = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        FrameLayout innerLayout = layoutsByActivity.get(activity.hashCode());

        if (innerLayout == null) {

            // A new layout is made only for an activity not seen before. Clearing the map drops
            // the reference to the previous activity's layout without removing it from that
            // activity's view tree.
            innerLayout = new FrameLayout(activity);
            // 清理非当前activity的view
            layoutsByActivity.clear();
            layoutsByActivity.put(activity.hashCode(), innerLayout);
        }

        // The layout is detached and re-added so that the new LayoutParams take effect; removeView
        // does nothing when the layout is not attached.
        innerLayout.setVisibility(View.GONE);
        rootContainer.removeView(innerLayout);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // The right and bottom margins fill the rest of the window. With a window width of 1080, x
        // = 40 and width = 1000, the right margin is 1080 - 40 - 1000 = 40.
        params.setMargins(x, y, DimensUtils.getWindowWidth(activity) - x - width, DimensUtils.getWindowHeight(activity) - y - height);
        rootContainer.addView(innerLayout, params);
        innerLayout.setVisibility(View.VISIBLE);

        showCurrentAd(activity, innerLayout, scene);
    }

    /**
     * 设置广告监听器对象
     *
     * @param listener listener
     */
    public void setAdListener(INativeAdListener listener) {

        LogUtils.d(TAG, "[原生广告设置回调监听器对象] " + listener);
        this.adListener = listener;
    }

    public void load(Activity activity) {

        // Clears any waiting show so that this plain load does not display an ad when it finishes.
        showPending = false;
        requestAd(activity);
    }

    public void loadAndShowAtPosition(Activity activity, String scene, int x, int y, int width, int height) {

        // The scene check runs first, so a rejected scene stores no geometry and starts no load.
        if (!AdSceneConfigManager.canShowAd(AdType.NATIVE, scene)) {
            failShow(scene);
            return;
        }

        this.scene = scene;
        pendingX = x;
        pendingY = y;
        pendingWidth = width;
        pendingHeight = height;
        // A null container makes the loader callback take the position path.
        pendingContainer = null;

        // When an ad is already ready it is shown at once; otherwise the show waits for the load
        // result. The coordinates are still raw here, and showAtPosition mirrors negatives itself.
        if (isReady()) {
            showAtPosition(activity, scene, x, y, width, height);
        } else {
            showPending = true;
            requestAd(activity);
        }
    }

    private void requestAd(Activity activity) {

        LogUtils.d(TAG, "[请求原生广告] ");
        ZeusAdsDebugLog.onRequest(AdType.NATIVE, null);
        if (activity == null) {
            if (adListener != null) {
                adListener.onAdError(1501, "activity is null.");
            }
            LogUtils.e(TAG, "[原生广告请求失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 1501, "activity is null.");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            if (adListener != null) {
                adListener.onAdError(2004, "无网络连接");
            }
            LogUtils.e(TAG, "[原生广告请求失败] 无网络连接");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 2004, "无网络连接");
            return;
        }

        // A load already finished and not yet consumed by a show is reported as loaded again
        // without a new request.
        if (ready) {
            LogUtils.d(TAG, "[原生广告已填充] ");
            ZeusAdsDebugLog.onLoaded(AdType.NATIVE, null);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            return;
        }

        if (loading) {
            if (adListener != null) {
                adListener.onAdError(1502, "广告正在loading，请勿重复请求");
            }
            LogUtils.e(TAG, "[原生广告请求失败] 广告正在loading，请勿重复请求");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 1502, "广告正在loading，请勿重复请求");
            return;
        }

        if (requestThrottled) {
            if (adListener != null) {
                adListener.onAdError(1502, "广告请求频繁");
            }
            LogUtils.e(TAG, "[原生广告请求失败] 广告请求频繁");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 1502, "广告请求频繁");
            return;
        }

        // The throttle is set before the blocker and platform checks, so a request that fails
        // those checks still blocks the next one for the 2000L delay.
        requestThrottled = true;
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestThrottled = false;
            }
        }, 2000L);

        if (!AdBlocker.canShowAd()) {
            if (adListener != null) {
                adListener.onAdError(1502, "不能展示原生广告");
            }
            LogUtils.e(TAG, "[原生广告请求失败] 不能展示原生广告");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 1502, "不能展示原生广告");
            return;
        }

        // Cleared only after all early returns, so a rejected request leaves the previous list and
        // its ready ads in place.
        pendingAds.clear();

        List<IAdPlugin> adPlugins = AdBlocker.getNormalPlatforms(AdType.NATIVE);
        if (adPlugins == null || adPlugins.isEmpty()) {
            LogUtils.e(TAG, "[原生广告无法展示] 未找到可用的广告平台");
            if (adListener != null) {
                adListener.onAdError(1502, "[原生广告无法展示] 未找到可用的广告平台");
            }
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 1502, "[原生广告无法展示] 未找到可用的广告平台");
            return;
        }

        for (IAdPlugin adPlugin : adPlugins) {
            if (adPlugin == null) {
                continue;
            }
            Map<String, String> params = AdParamManager.getParams(adPlugin.getAdPlatform());
            if (params == null) {
                continue;
            }

            // The per-activity cache map is created on first use, inside the loop, only when a
            // platform has params.
            Map<String, INativeAd> cachedNativeAdItem = adCache.get(activity.hashCode());
            if (cachedNativeAdItem == null) {
                cachedNativeAdItem = new HashMap<String, INativeAd>();
                adCache.put(activity.hashCode(), cachedNativeAdItem);
            }

            // Platforms whose params lack a non-empty "nativePosId" are skipped with a log and add
            // nothing to pendingAds.
            String adId = params.get("nativePosId");
            if (!TextUtils.isEmpty(adId)) {
                INativeAd nativeAd = cachedNativeAdItem.get(adId);
                // A cached ad for the same activity and position id is reused; only on a miss is
                // the plugin asked to create one, and a non-null result is cached.
                if (nativeAd == null) {
                    nativeAd = adPlugin.getNativeAd(activity, adId);
                }
                if (nativeAd != null) {
                    cachedNativeAdItem.put(adId, nativeAd);
                    NativeAdInfo nativeAdInfo = new NativeAdInfo();
                    nativeAdInfo.setAdPlatform(adPlugin.getAdPlatform());
                    nativeAdInfo.setAdPosId(adId);
                    nativeAdInfo.setNativeAd(nativeAd);
                    pendingAds.add(nativeAdInfo);
                }
            } else {
                LogUtils.e(TAG, "[原生广告创建失败] 原生广告位ID为空");
            }
        }

        if (!pendingAds.isEmpty()) {
            LogUtils.d(TAG, "[开始请求原生广告...] " + pendingAds);
            // Set just before the loader starts and cleared in onFinished; while it is set,
            // requestAd rejects new requests with 1502.
            loading = true;
            NativeAdLoader nativeAdLoader = new NativeAdLoader(pendingAds, new NativeAdLoader.LoaderCallback() {
                @Override
                public void onFinished(List<NativeAdInfo> successAds, List<NativeAdInfo> failedAds, String message) {

                    loading = false;
                    LogUtils.d(TAG, "[原生广告请求结束] successList=" + successAds + ", failedList=" + failedAds + ", msg=" + message);
                    // A load counts as failed only when no platform succeeded; one success is
                    // enough to set ready.
                    if (successAds == null || successAds.isEmpty()) {
                        if (adListener != null) {
                            adListener.onAdError(1502, "[原生广告加载失败] " + message);
                        }
                        ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 1502, "[原生广告加载失败] " + message);
                    } else {
                        ready = true;
                        ZeusAdsDebugLog.onLoaded(AdType.NATIVE, null);
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                        // The pending show uses the activity passed to this requestAd call and the
                        // scene last stored in the field.
                        if (showPending) {
                            showPending = false;
                            if (pendingContainer != null) {
                                showInContainer(activity, pendingContainer, scene);
                            } else {
                                showAtPosition(activity, scene, pendingX, pendingY, pendingWidth, pendingHeight);
                            }
                        }
                    }
                }
            });
            nativeAdLoader.start();
        } else {
            LogUtils.e(TAG, "[原生广告无法展示] 未找到可用的广告插件");
            if (adListener != null) {
                adListener.onAdError(1502, "[原生广告无法展示] 未找到可用的广告插件");
            }
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, null, 1502, "[原生广告无法展示] 未找到可用的广告插件");
        }
    }

    /**
     * 加载原生广告显示在指定view中
     *
     * @param container view
     */
    public void loadInContainer(Activity activity, ViewGroup container, String scene) {

        if (!AdSceneConfigManager.canShowAd(AdType.NATIVE, scene)) {
            failShow(scene);
            return;
        }
        // Setting the container makes a delayed show take the container path. The stored x, y,
        // width and height are left as they were.
        pendingContainer = container;
        this.scene = scene;

        if (isReady()) {
            showInContainer(activity, container, scene);
        } else {
            showPending = true;
            requestAd(activity);
        }
    }

    /**
     * Reports a scene rejected by AdSceneConfigManager with code 1502 to the listener, the log and
     * the debug log.
     */
    private void failShow(String scene) {
        LogUtils.e(TAG, "[原生广告不能展示此场景] " + scene);
        if (adListener != null) {
            adListener.onAdError(1502, "[原生广告不能展示此场景] " + scene);
        }
        ZeusAdsDebugLog.onFailed(AdType.NATIVE, scene, 1502, "[原生广告不能展示此场景] " + scene);
    }

    /**
     * 展示原生广告在指定的view中。
     *
     * @param activity  activity
     * @param container 将广告显示在指定view中
     */
    public void showInContainer(Activity activity, ViewGroup container, String scene) {

        LogUtils.d(TAG, "[开始请求展示原生广告] " + scene);
        ZeusAdsDebugLog.callShow(AdType.NATIVE, scene);

        if (activity == null) {
            if (adListener != null) {
                adListener.onAdError(1501, "activity is null.");
            }
            LogUtils.e(TAG, "[原生广告展示失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, scene, 1501, "activity is null.");
            return;
        }

        if (container == null) {
            if (adListener != null) {
                adListener.onAdError(1503, "原生广告 container is null.");
            }
            LogUtils.e(TAG, "[原生广告展示失败] activity is null.");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, scene, 1503, "原生广告 container is null.");
            return;
        }

        // The scene is stored only after both null checks pass.
        this.scene = scene;
        showCurrentAd(activity, container, scene);
    }

    /**
     * 销毁原生广告
     */
    public void destroy() {
        LogUtils.d(TAG, "[原生广告 destroy] ");
        // After destroy, ready is false and adListener is null, so the caller must call
        // setAdListener again to receive events.
        pendingAds.clear();
        ready = false;
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
        adListener = null;
        if (adCache != null) {
            for (Map.Entry<Integer, Map<String, INativeAd>> item : adCache.entrySet()) {
                Map<String, INativeAd> cachedAd = item.getValue();
                if (cachedAd != null && !cachedAd.isEmpty()) {
                    for (Map.Entry<String, INativeAd> nativeAdEntry : cachedAd.entrySet()) {
                        INativeAd nativeAd = nativeAdEntry.getValue();
                        if (nativeAd != null) {
                            // Each cached ad loses its listener before being destroyed, so late
                            // platform callbacks do not reach internalListener.
                            nativeAd.setAdListener(null);
                            nativeAd.destroy();
                        }
                    }
                    cachedAd.clear();
                }
            }
            adCache.clear();
        }
    }

    /**
     * 释放对指定activity的引用
     *
     * @param activity activity
     */
    public void releaseActivity(Activity activity) {
        if (activity != null) {
            // Removes this activity's overlay layout from its content frame and empties it, then
            // destroys and drops the ads cached for the activity.
            ViewGroup viewGroup = layoutsByActivity.remove(activity.hashCode());
            if (viewGroup != null) {
                FrameLayout rootContainer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                rootContainer.removeView(viewGroup);
                viewGroup.removeAllViews();
            }
            if (adCache != null) {
                Map<String, INativeAd> nativeAdItems = adCache.remove(activity.hashCode());
                if (nativeAdItems != null && !nativeAdItems.isEmpty()) {
                    for (Map.Entry<String, INativeAd> interstitialAdEntry : nativeAdItems.entrySet()) {
                        INativeAd nativeAd = interstitialAdEntry.getValue();
                        if (nativeAd != null) {
                            nativeAd.setAdListener(null);
                            nativeAd.destroy();
                        }
                    }
                    nativeAdItems.clear();
                }
            }
        }
    }

    private void showCurrentAd(Activity activity, ViewGroup container, String scene) {

        // Called for its side effect: it refreshes the ready field from pendingAds before the
        // check below.
        isReady();
        if (!ready) {
            if (adListener != null) {
                adListener.onAdError(1502, "[原生广告请求展示失败] 原生广告没有填充好，请先加载广告填充后再展示");
            }
            LogUtils.e(TAG, "[原生广告请求展示失败] 原生广告没有填充好，请先加载广告填充后再展示");
            ZeusAdsDebugLog.onFailed(AdType.NATIVE, scene, 1502, "[原生广告请求展示失败] 原生广告没有填充好，请先加载广告填充后再展示");
            return;
        }

        // The previous ad is detached and hidden first so that its later callbacks no longer reach
        // internalListener.
        if (currentAd != null) {
            currentAd.setAdListener(null);
            currentAd.hide();
            currentAd = null;
        }

        if (pendingAds != null && !pendingAds.isEmpty()) {
            for (NativeAdInfo nativeAdInfo : pendingAds) {
                INativeAd nativeAd = nativeAdInfo.getNativeAd();
                if (nativeAd != null && nativeAd.isReady()) {
                    currentAd = nativeAd;
                    break;
                }
            }
        }

        clickCount = 0;

        // The scene is checked again here because showAtPosition and showInContainer can be called
        // directly, without the scene check done by the load methods.
        if (currentAd != null && AdSceneConfigManager.canShowAd(AdType.NATIVE, scene)) {
            currentAd.setAdListener(internalListener);
            currentAd.setAdScene(scene);
            currentAd.show(activity, container, scene);
        } else {
            failShow(scene);
        }
    }

}
