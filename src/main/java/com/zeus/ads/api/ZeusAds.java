/*
 * Lazily created singleton that is the entry point for every ad call. init runs once per
 * application context and initialises the session, configs, event store, video and plugin
 * subsystems in a fixed order, then watches activity callbacks. Each ad call asks AdSession
 * whether ad plugins are included and routes to either the ads.impl managers or the test-ad
 * managers in ads.api.adimpl. Listeners are set on both, so either path has them. Resuming the
 * platform's activity opens the ad session, and destroying any activity makes every ad manager
 * drop what it holds for it.
 */
package com.zeus.ads.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zeus.ads.api.adimpl.FullScreenVideoAdImpl;
import com.zeus.ads.api.adimpl.RewardVideoAdManager;
import com.zeus.ads.api.banner.BannerGravity;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.IAdListener;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.api.video.VideoManager;
import com.zeus.ads.impl.appswitch.GameEventAdHelper;
import com.zeus.ads.impl.appswitch.SwitchAdHelper;
import com.zeus.ads.impl.banner.BannerAdManager;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.block.AdsPluginConfig;
import com.zeus.ads.impl.block.FirstSplashAdConfig;
import com.zeus.ads.impl.cache.AdEventStore;
import com.zeus.ads.impl.fullscreen.FullScreenVideoManager;
import com.zeus.ads.impl.interstitial.InterstitialAdManager;
import com.zeus.ads.impl.nativead.NativeAdManager;
import com.zeus.ads.impl.params.DefaultAdParams;
import com.zeus.ads.impl.plugin.AdPluginManager;
import com.zeus.ads.impl.reward.RewardVideoManager;
import com.zeus.ads.impl.session.AdSession;
import com.zeus.ads.impl.splash.SplashAd;
import com.zeus.ads.impl.thread.ThreadManager;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.log.api.LogUtils;

/**
 * 广告模块对外接口。
 * <p>
 * 集成了广告插件时(ZeusSDK.isAddAd)广告经 ads.impl 的管理器按后台参数和场景配置展示，
 * 未集成时由 ads.api.adimpl 的测试广告展示。
 */
public class ZeusAds {

    private static final String TAG = "com.zeus.ads.api.ZeusAds";

    /**
     * Guards the one-time creation of instance in getInstance.
     */
    private static final Object LOCK = new Object();
    private static ZeusAds instance;

    /**
     * Application context saved by init; it also marks that init has already run for that
     * application.
     */
    private Context context;
    /**
     * The listener is kept here as well as being passed to SplashAd, so it can be read back later.
     */
    private ISplashAdListener splashAdListener;

    private ZeusAds() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * null check inside it stops two racing callers from creating two instances.
     */
    public static ZeusAds getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ZeusAds();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 广告模块初始化，由SDK初始化时调用
     */
    public void init(Context context) {
        // Once per application.
        if (context == null || context.getApplicationContext() == this.context) {
            return;
        }
        // The application context is stored, not the given one, so later calls from any context of
        // the same application hit the early return above.
        this.context = context.getApplicationContext();
        LogUtils.d(TAG, "[zeus ads init] " + AdSession.getInstance().getVersion());
        ThreadManager.getInstance().start();
        AdSession.getInstance().setContext(this.context);
        // Each subsystem receives the application context saved above, and the plugin manager is
        // initialised only after configs and default parameters are loaded.
        AdsPluginConfig.loadPluginConfig(this.context);
        DefaultAdParams.init(this.context);
        AdBlocker.loadBlockConfig();
        FirstSplashAdConfig.preloadFirstSplashConfig();
        AdEventStore.getInstance().init(this.context);
        VideoManager.initialize(this.context);
        AdPluginManager.getInstance().init(this.context);
        SwitchAdHelper.registerActivityListener();
        GameEventAdHelper.registerEventListener();
        // Activity callbacks can be registered only on an Application; with any other context
        // type, neither the session opening nor the per-activity release below takes place.
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(activityCallbacks);
        }
    }

    /**
     * 游戏页面恢复时开启广告会话；页面销毁时释放为它创建的广告
     */
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Opens the session only for the activity that ZeusPlatform holds, and only when
            // AdSession is not already on it. A second resume of the same activity does not
            // re-init, but a new game activity instance does.
            if (activity == ZeusPlatform.getInstance().getActivity() && activity != AdSession.getInstance().getActivity()) {
                AdSession.getInstance().init(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Runs for every destroyed activity, not only the game's, so that each manager can
            // drop the ads it holds for that activity.
            AdPluginManager.getInstance().notifyActivityDestroy(activity);
            BannerAdManager.getInstance().clearActivity(activity);
            InterstitialAdManager.getInstance().releaseActivity(activity);
            NativeAdManager.getInstance().releaseActivity(activity);
            FullScreenVideoManager.getInstance().destroyActivityAds(activity);
            RewardVideoManager.getInstance().releaseAds(activity);
        }
    };

    /**
     * 未集成广告插件时展示测试广告
     */
    private boolean isTestAd() {
        // True when the session reports that no ad plugin is included; each ad call below then
        // uses the adimpl test managers.
        return !AdSession.getInstance().isIncludeAd();
    }

    //================================ banner =====================================

    public void setBannerAdListener(IBannerAdListener listener) {
        // The listener goes to both the plugin manager and the test manager, so whichever one
        // isTestAd picks later already has it; the other listener setters do the same.
        BannerAdManager.getInstance().setAdListener(listener);
        com.zeus.ads.api.adimpl.BannerAdManager.getInstance().setAdListener(listener);
    }

    public void showBannerAd(Activity activity, BannerGravity gravity, String scene) {
        if (isTestAd()) {
            com.zeus.ads.api.adimpl.BannerAdManager.getInstance().show(activity, gravity, scene);
        } else {
            BannerAdManager.getInstance().show(activity, gravity, scene);
        }
    }

    //================================ interstitial =====================================

    public void setInterstitialAdListener(IAdListener listener) {
        InterstitialAdManager.getInstance().setAdListener(listener);
        com.zeus.ads.api.adimpl.InterstitialAdManager.getInstance().setAdListener(listener);
    }

    public void loadInterstitialAd(Activity activity) {
        if (isTestAd()) {
            com.zeus.ads.api.adimpl.InterstitialAdManager.getInstance().load(activity);
        } else {
            InterstitialAdManager.getInstance().load(activity);
        }
    }

    public void showInterstitialAd(Activity activity, String scene) {
        if (isTestAd()) {
            com.zeus.ads.api.adimpl.InterstitialAdManager.getInstance().show(activity, scene);
        } else {
            InterstitialAdManager.getInstance().show(activity, scene);
        }
    }

    public void loadAndShowInterstitialAd(Activity activity, String scene) {
        if (isTestAd()) {
            com.zeus.ads.api.adimpl.InterstitialAdManager.getInstance().loadAndShow(activity, scene);
        } else {
            // The plugin path uses showOrLoad, while the test path uses loadAndShow.
            InterstitialAdManager.getInstance().showOrLoad(activity, scene);
        }
    }

    public void destroyInterstitialAd() {
        if (isTestAd()) {
            com.zeus.ads.api.adimpl.InterstitialAdManager.getInstance().destroy();
        } else {
            InterstitialAdManager.getInstance().destroy();
        }
    }

    //================================ fullscreen video =====================================

    public void setFullScreenVideoAdListener(IFullScreenVideoAdListener listener) {
        FullScreenVideoManager.getInstance().setAdListener(listener);
        FullScreenVideoAdImpl.getInstance().setAdListener(listener);
    }

    public void loadAndShowFullScreenVideoAd(Activity activity, String scene) {
        if (isTestAd()) {
            FullScreenVideoAdImpl.getInstance().loadAndShow(activity, scene);
        } else {
            FullScreenVideoManager.getInstance().showAdWhenReady(activity, scene, false);
        }
    }

    //================================ native =====================================

    public void setNativeAdListener(INativeAdListener listener) {
        NativeAdManager.getInstance().setAdListener(listener);
        com.zeus.ads.api.adimpl.NativeAdManager.getInstance().setAdListener(listener);
    }

    public void loadAndShowNativeAd(Activity activity, ViewGroup container, String scene) {
        if (isTestAd()) {
            com.zeus.ads.api.adimpl.NativeAdManager.getInstance().loadAndShow(activity, container, scene);
        } else {
            // The plugin manager loads the ad straight into the given container.
            NativeAdManager.getInstance().loadInContainer(activity, container, scene);
        }
    }

    public void hideNativeAd() {
        if (isTestAd()) {
            com.zeus.ads.api.adimpl.NativeAdManager.getInstance().hide();
        } else {
            NativeAdManager.getInstance().hide();
        }
    }

    //================================ reward video =====================================

    public void setRewardVideoAdListener(IRewardVideoAdListener listener) {
        RewardVideoManager.getInstance().setAdListener(listener);
        RewardVideoAdManager.getInstance().setAdListener(listener);
    }

    public void showRewardVideoAd(Activity activity, String scene) {
        if (isTestAd()) {
            RewardVideoAdManager.getInstance().show(activity, scene);
        } else {
            RewardVideoManager.getInstance().showAd(activity, scene);
        }
    }

    public void loadAndShowRewardVideoAd(Activity activity, String scene) {
        if (isTestAd()) {
            RewardVideoAdManager.getInstance().loadAndShow(activity, scene);
        } else {
            RewardVideoManager.getInstance().requestAndShow(activity, scene);
        }
    }

    //================================ splash =====================================

    public void setSplashAdListener(ISplashAdListener listener) {
        // The splash setter feeds only SplashAd, because the splash path has no test-ad branch.
        splashAdListener = listener;
        SplashAd.getInstance().setAdListener(listener);
    }

    /**
     * 游戏设置的开屏广告回调，开屏广告页面转发给它
     */
    public ISplashAdListener getSplashAdListener() {
        return splashAdListener;
    }

    /**
     * 在开屏广告页面中展示开屏广告
     */
    public void showSplashAdActivity(Activity activity, String scene) {
        // There is no isTestAd check: the splash ad activity is started the same way with or
        // without ad plugins.
        SplashAd.getInstance().startSplashAdActivity(activity, scene);
    }

    //================================ session =====================================

    public void setBlockAllAd(boolean block) {
        // This call is only forwarded to AdSession; this class keeps no block flag of its own.
        AdSession.getInstance().setBlockAllAd(block);
    }
}
