/*
 * Process-wide interstitial ad entry point. load checks for an activity and a network connection,
 * then sets loaded. show, once loaded, gets an interstitial from an IAdPlugin, attaches
 * innerListener and shows it. innerListener logs each event and passes click, close, error, load
 * and show to the caller's IAdListener, and it clears loaded on show, so each load allows one
 * display. load, show and destroy run their bodies on the main thread through
 * ZeusPlatform.runOnMainThread. The instance is a lazily built singleton that destroy empties but
 * does not discard.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.interstitial.IZeusInterstitialAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdListener;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.api.utils.ToastUtils;
import com.zeus.core.api.ZeusPlatform;

import java.lang.ref.WeakReference;

/**
 * 插屏广告
 */
public class InterstitialAdManager implements IZeusInterstitialAd {

    private static final String TAG = "com.zeus.ads.api.adimpl.InterstitialAdManager";

    private static InterstitialAdManager instance;
    private static final Object LOCK = new Object();

    /**
     * 广告是否加载完毕
     */
    private boolean loaded;
    /**
     * activity对象弱引用
     */
    private WeakReference activityRef;
    /**
     * 广告场景
     */
    private String scene;
    /**
     * 广告实例
     */
    private IInterstitialAd interstitialAd;
    /**
     * 广告插件
     */
    private IAdPlugin adPlugin;

    /**
     * 对外广告回调
     */
    private IAdListener listener;
    /**
     * 内部广告回调
     */
    private IInterstitialAdListener innerListener = new IInterstitialAdListener() {
        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[interstitial ad onAdClick] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClick(adPlatform, scene);
            }
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[interstitial ad onAdClose] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClose(adPlatform, scene);
            }
        }

        @Override
        public void onAdError(int code, String msg) {
            // Errors are logged at error level; every other event here is logged at debug level.
            Log.e(TAG, "[interstitial ad onAdError] code=" + code + ",msg=" + msg);
            if (listener != null) {
                listener.onAdError(code, msg);
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[interstitial ad onAdLoaded] ");
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        // Reward callbacks end here and are not passed to the outer listener.
        @Override
        public void onAdReward() {

        }

        @Override
        public void onAdRewardFailed() {

        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[interstitial ad onAdShow] adPlatform=" + adPlatform + ",scene=" + scene);
            // Because loaded is cleared here, a second show without a new load reports 1402.
            loaded = false;

            if (listener != null) {
                listener.onAdShow(adPlatform, scene);
            }
        }
    };

    private InterstitialAdManager() {
    }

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

    @Override
    public void destroy() {
        Log.d(TAG, "[interstitial ad destroy] ");

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The current interstitial is destroyed and then loaded, listener and adPlugin are
                // reset. After this, the next show needs a fresh load and builds a new
                // TestAdPluginAdapter.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                loaded = false;
                listener = null;
                adPlugin = null;
            }
        });
    }

    @Override
    public boolean isReady() {
        Log.d(TAG, "[interstitial ad isReady] " + loaded);
        return loaded;
    }

    @Override
    public void load(final Activity activity) {
        Log.d(TAG, "[load interstitial ad] ");

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null activity reports 1401 and leaves loaded as it was.
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1401, "activity is null.");
                    }
                    Log.e(TAG, "[interstitial ad error] activity is null.");
                    return;
                }

                // A weak reference does not keep the activity from being garbage-collected.
                activityRef = new WeakReference(activity);

                // Network availability is the only condition. Passing it sets loaded and sends
                // onAdLoaded without any request being made.
                if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    if (listener != null) {
                        listener.onAdError(2004, "the network is unavailable.");
                    }
                    Log.e(TAG, "[interstitial ad error] the network is unavailable.");
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void loadAndShow(Activity activity, String scene) {
        // show reads loaded in its own posted runnable, so it succeeds only if load's runnable has
        // already set the flag.
        load(activity);
        show(activity, scene);
    }

    @Override
    public void setAdListener(IAdListener adListener) {
        Log.d(TAG, "[interstitial ad setAdListener] " + adListener);
        // Set directly on the caller's thread, outside the main-thread runnables.
        this.listener = adListener;
    }

    @Override
    public void show(final Activity activity, final String scene) {
        Log.d(TAG, "[call show interstitial ad] " + scene);

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1401, "activity is null.");
                    }
                    Log.e(TAG, "[interstitial ad error] activity is null.");
                    return;
                }

                activityRef = new WeakReference(activity);
                InterstitialAdManager.this.scene = scene;

                // The toast names the scene, or asks for a scene id when the scene is null or
                // empty. It appears before the loaded check, so a show that fails still displays
                // it.
                if (!TextUtils.isEmpty(scene)) {
                    ToastUtils.showLong(activity, "广告场景：" + scene);
                } else {
                    ToastUtils.showLong(activity, "广告场景未传，请传入广告场景id！");
                }

                // 广告未加载
                if (!loaded) {
                    // Reports 1402 and returns, leaving the plugin and the current interstitial
                    // untouched.
                    if (listener != null) {
                        listener.onAdError(1402, "interstitial ad is not loaded.");
                    }
                    Log.e(TAG, "[interstitial ad is not loaded] please load ad first before show ad.");
                    return;
                }

                // 展示广告
                if (adPlugin == null) {
                    // The plugin is built on the first show that gets past the loaded check and is
                    // reused until destroy.
                    adPlugin = new TestAdPluginAdapter();
                }
                // Each show gets a new interstitial under the "default" id and replaces the field.
                // The false argument is the isRightTop flag of IInterstitialAd.show.
                interstitialAd = adPlugin.getInterstitialAd(activity, "default");
                interstitialAd.setAdListener(innerListener);
                interstitialAd.show(activity, scene, false);
            }
        });
    }


}
