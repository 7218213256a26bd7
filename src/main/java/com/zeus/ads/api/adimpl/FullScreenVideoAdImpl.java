/*
 * Process-wide full-screen video ad entry point that allows a show only after a load and hands
 * display to an ad obtained from an IAdPlugin. load checks for an activity and a network
 * connection, then sets loaded. show requires loaded, gets a full-screen video ad from the plugin,
 * attaches innerListener and shows it. innerListener logs each event and passes it to the caller's
 * listener, and it clears loaded on onAdShow, so each load allows one show. load, show and destroy
 * do their work on the main thread through ZeusPlatform.runOnMainThread, so the fields they touch
 * change there.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.fullscreenvideo.IZeusFullScreenVideoAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.api.utils.ToastUtils;
import com.zeus.core.api.ZeusPlatform;

import java.lang.ref.WeakReference;

/**
 * 全屏视频广告
 */
public class FullScreenVideoAdImpl implements IZeusFullScreenVideoAd {

    private static final String TAG = "com.zeus.ads.api.adimpl.FullScreenVideoAdImpl";

    /**
     * Created lazily by getInstance with double-checked locking on LOCK. destroy releases the ad,
     * the listener and the plugin but keeps this instance for reuse.
     */
    private static FullScreenVideoAdImpl instance;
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
    private IFullScreenVideoAd fullScreenAd;
    /**
     * 广告插件
     */
    private IAdPlugin adPlugin;

    /**
     * 对外广告回调
     */
    private IFullScreenVideoAdListener listener;
    /**
     * 内部广告回调
     */
    private IFullScreenVideoAdListener innerListener = new IFullScreenVideoAdListener() {
        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[fullscreen video ad onAdClick] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClick(adPlatform, scene);
            }
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[fullscreen video ad onAdClose] adPlatform=" + adPlatform + ",scene=" + scene);
            if (listener != null) {
                listener.onAdClose(adPlatform, scene);
            }
        }

        @Override
        public void onAdError(int code, String msg) {
            Log.d(TAG, "[fullscreen video ad onAdError] code=" + code + ",msg=" + msg);
            if (listener != null) {
                listener.onAdError(code, msg);
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "[fullscreen video ad onAdLoaded] ");
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            Log.d(TAG, "[fullscreen video ad onAdShow] adPlatform=" + adPlatform + ",scene=" + scene);
            // Uses up the load: isReady turns false, and a further show reports 1902 until load
            // runs again.
            loaded = false;

            if (listener != null) {
                listener.onAdShow(adPlatform, scene);
            }
        }

        @Override
        public void onVideoPlayFinish() {
            Log.d(TAG, "[fullscreen video ad onVideoPlayFinish] ");
            if (listener != null) {
                listener.onVideoPlayFinish();
            }
        }

        @Override
        public void onVideoPlayStart() {
            Log.d(TAG, "[fullscreen video ad onVideoPlayStart] ");
            if (listener != null) {
                listener.onVideoPlayStart();
            }
        }
    };

    private FullScreenVideoAdImpl() {
    }

    public static FullScreenVideoAdImpl getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new FullScreenVideoAdImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy() {
        Log.d(TAG, "[fullscreen video ad destroy] ");

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The current ad is destroyed before it is dropped. adPlugin is nulled too, so the
                // next show builds a fresh TestAdPluginAdapter.
                if (fullScreenAd != null) {
                    fullScreenAd.destroy();
                    fullScreenAd = null;
                }
                loaded = false;
                listener = null;
                adPlugin = null;
            }
        });
    }

    @Override
    public boolean isReady() {
        Log.d(TAG, "[fullscreen video ad isReady] " + loaded);
        return loaded;
    }

    @Override
    public void load(final Activity activity) {
        Log.d(TAG, "[load fullscreen video ad] ");

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Failures go to the listener's onAdError and the log, and they leave loaded
                // unchanged.
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1901, "activity is null.");
                    }
                    Log.e(TAG, "[fullscreen video ad error] activity is null.");
                    return;
                }

                // A weak reference does not keep the activity from being garbage-collected.
                activityRef = new WeakReference(activity);

                // This is the only readiness test: when a network is available the ad counts as
                // loaded, and no request is made.
                if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    if (listener != null) {
                        listener.onAdError(2004, "the network is unavailable.");
                    }
                    Log.e(TAG, "[fullscreen video ad error] the network is unavailable.");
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
        // Both calls post runnables. show checks loaded inside its own runnable, so it succeeds
        // only if load's runnable has already set the flag.
        load(activity);
        show(activity, scene);
    }

    @Override
    public void setAdListener(IFullScreenVideoAdListener adListener) {
        Log.d(TAG, "[fullscreen video ad setAdListener] " + adListener);
        // Takes effect at once on the calling thread; destroy later clears it on the main thread.
        this.listener = adListener;
    }

    @Override
    public void show(final Activity activity, final String scene) {
        Log.d(TAG, "[call show fullscreen video ad] " + scene);

        ZeusPlatform.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null activity stops show with 1901 before the scene or any ad state changes.
                if (activity == null) {
                    if (listener != null) {
                        listener.onAdError(1901, "activity is null.");
                    }
                    Log.e(TAG, "[fullscreen video ad error] activity is null.");
                    return;
                }

                activityRef = new WeakReference(activity);
                FullScreenVideoAdImpl.this.scene = scene;

                // The toast shows the scene, or asks for a scene id when the scene is null or
                // empty. It appears even when the not-loaded check below then fails.
                if (!TextUtils.isEmpty(scene)) {
                    ToastUtils.showLong(activity, "广告场景：" + scene);
                } else {
                    ToastUtils.showLong(activity, "广告场景未传，请传入广告场景id！");
                }

                // 广告未加载
                if (!loaded) {
                    // Reports 1902 and returns without touching the plugin or the current ad.
                    if (listener != null) {
                        listener.onAdError(1902, "fullscreen video ad is not loaded.");
                    }
                    Log.e(TAG, "[fullscreen video ad is not loaded] please load ad first before show ad.");
                    return;
                }

                // 展示广告
                if (adPlugin == null) {
                    // The plugin is created on the first show that gets past the loaded check and
                    // is kept until destroy.
                    adPlugin = new TestAdPluginAdapter();
                }
                // Each show asks the plugin for a new ad under the "default" id and replaces
                // fullScreenAd. That ad's events come back through innerListener.
                fullScreenAd = adPlugin.getFullScreenVideoAd(activity, "default");
                fullScreenAd.setAdListener(innerListener);
                fullScreenAd.show(activity, scene);
            }
        });
    }

}
