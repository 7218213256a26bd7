/*
 * A singleton that receives splash ad requests, runs a series of checks, then hands display to the
 * first ad plugin able to supply a splash ad. show() checks its arguments, the network, blocking
 * and scene rules in that order, and reports the first failure to the outside listener and the
 * debug log. It then asks each platform plugin from AdBlocker for a splash ad, using that
 * platform's parameters. The chosen plugin ad reports back through internalListener, which logs
 * each event and forwards it to the outside listener. startSplashAdActivity instead opens a
 * dedicated activity for a scene, after a shorter set of checks.
 */
package com.zeus.ads.impl.splash;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.api.ZeusAdsDebugLog;
import com.zeus.ads.impl.api.activity.ZeusSplashAdActivity;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.block.AdSceneConfigManager;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.ads.impl.appswitch.SwitchAdHelper;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * @Desc 开屏广告SDK接入类
 */
public class SplashAd implements ISplashAd {

    private static final String TAG = "com.zeus.ads.impl.splash.SplashAd";
    /**
     * Created lazily by getInstance.
     */
    private static SplashAd instance;//单例
    private static final Object lock = new Object();
    /**
     * The plugin ad in use. Each show call that gets as far as platform selection destroys and
     * replaces it.
     */
    private ISplashAd splashAd;
    private ISplashAdListener listener;
    /**
     * Kept so onAdLoaded, which receives no scene parameter, can tag its debug log entry.
     */
    private String scene;//广告加载场景

    /**
     * 私有化SplashAd类的构造方法
     */
    private SplashAd() {
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // Destroys the plugin ad and drops the listener, so later events reach no one until
        // setAdListener is called again.
        LogUtils.d(TAG, "[开屏广告 destroy] ");
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
        listener = null;
    }

    /**
     * 设置广告事件监听器
     */
    @Override
    public void setAdListener(ISplashAdListener adListener) {
        LogUtils.d(TAG, "[开屏广告设置回调监听器对象] " + adListener);
        listener = adListener;
    }

    /**
     * 展示广告
     */
    @Override
    public void show(Activity activity, ViewGroup container, int accountId, final String scene) {
        // Set before any check, so even a rejected request replaces the scene stored earlier.
        this.scene = scene;
        LogUtils.d(TAG, "[开始请求展示开屏广告] " + scene);
        ZeusAdsDebugLog.callShow(AdType.SPLASH, scene);
        ZeusAdsDebugLog.onRequest(AdType.SPLASH, scene);
        // Error codes used here: 1201 for missing arguments, 2004 for no network, and 1202 for
        // blocking, scene rules or no available ad.
        if (activity == null || container == null) {
            if (listener != null) {
                listener.onAdError(1201, "activity or container is null.");
            }
            LogUtils.e(TAG, "[开屏广告请求失败] activity or container is null.");
            ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, 1201, "activity or container is null.");
            return;
        }
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(activity.getApplicationContext());
        if (!isNetAvailable) {
            if (listener != null) {
                listener.onAdError(2004, "无网络连接");
            }
            LogUtils.e(TAG, "[开屏广告请求失败] 无网络连接");
            ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, 2004, "无网络连接");
            return;
        }
        //配置
        if (AdBlocker.isSplashBlocked()) {
            if (listener != null) {
                listener.onAdError(1202, "isBlockSplashAd=true.");
            }
            LogUtils.e(TAG, "[开屏广告请求失败] isBlockSplashAd=true.");
            ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, 1202, "isBlockSplashAd=true.");
            return;
        }
        // The scene rule applies only when a scene config exists; without one, every scene passes
        // this check.
        if (AdSceneConfigManager.hasAdConfig() && !AdSceneConfigManager.canShowAd(AdType.SPLASH, scene)) {
            if (listener != null) {
                listener.onAdError(1202, "[开屏广告不能展示此场景] " + scene);
            }
            ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, 1202, "[开屏广告不能展示此场景] " + scene);
            return;
        }
        //获取所有广告平台信息
        List<IAdPlugin> rewardPlatforms = AdBlocker.getRewardPlatforms(AdType.SPLASH);
        if (rewardPlatforms != null && rewardPlatforms.size() > 0) {
            // The previous ad is destroyed before selection, so if no plugin supplies one,
            // splashAd is left null.
            if (splashAd != null) {
                splashAd.destroy();
                splashAd = null;
            }
            // Example: if the first plugin has no params, the second has an empty splashPosId and
            // the third returns an ad, the third plugin's ad is used and the loop stops.
            for (IAdPlugin iAdPlugin : rewardPlatforms) {
                if (iAdPlugin != null) {
                    Map<String, Object> params = AdParamManager.getParams(iAdPlugin.getAdPlatform());
                    if (params != null) {
                        // The values are cast directly, so params must hold Strings under these
                        // keys.
                        String splashPosId = (String) params.get("splashPosId");
                        String adTitle = (String) params.get("splashAdTitle");
                        String adDesc = (String) params.get("splashAdDesc");
                        //广告申请ID一定要有
                        if (!TextUtils.isEmpty(splashPosId)) {
                            //获取开屏广告实例
                            splashAd = iAdPlugin.getSplashAd(activity, splashPosId, adTitle, adDesc, scene);
                            if (splashAd != null) {
                                break;//找到可用的
                            }
                        }
                    }
                }
            }
            // internalListener is attached before show so that no event from the plugin is missed
            // by the logging and forwarding.
            if (splashAd != null) {
                //设置事件回调
                splashAd.setAdListener(internalListener);
                //展示广告
                splashAd.show(activity, container, accountId, scene);
            } else {
                if (listener != null) {
                    listener.onAdError(1202, "[开屏广告无法展示] 未找到可用的广告插件");
                }
                ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, 1202, "[开屏广告无法展示] 未找到可用的广告插件");
            }
        } else {
            if (listener != null) {
                listener.onAdError(1202, "[开屏广告无法展示] 未找到可用的广告平台");
            }
            ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, 1202, "[开屏广告无法展示] 未找到可用的广告平台");
        }
    }

    /**
     * 获取单列实例方法
     */
    public static SplashAd getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // second check stops two threads from both creating it.
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new SplashAd();
                }
            }
        }
        return instance;
    }

    /////////////////////////////InternalAdListener/////////////////////////////////////////////
    private ISplashAdListener internalListener = new ISplashAdListener() {
        // Every callback logs and forwards to the outside listener. All except onAdClose write to
        // the debug log, and all except onAdLoaded call prepareSwitchAd afterwards.
        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "[开屏广告 onAdLoaded] ");
            ZeusAdsDebugLog.onLoaded(AdType.SPLASH, scene);
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdShow(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[开屏广告 onAdShow] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onShow(AdType.SPLASH, scene);
            if (listener != null) {
                listener.onAdShow(adPlatform, scene);
            }
            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdError(int code, String msg) {
            LogUtils.e(TAG, "[开屏广告 onAdError] code=" + code + ", msg=" + msg);
            ZeusAdsDebugLog.onFailed(AdType.SPLASH, scene, code, msg);
            if (listener != null) {
                listener.onAdError(code, msg);
            }
            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdClose(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[开屏广告 onAdClose] adPlatform=" + adPlatform + ", scene=" + scene);
            if (listener != null) {
                listener.onAdClose(adPlatform, scene);
            }
            SwitchAdHelper.prepareSwitchAd();
        }

        @Override
        public void onAdClick(AdPlatform adPlatform, String scene) {
            LogUtils.d(TAG, "[开屏广告 onAdClick] adPlatform=" + adPlatform + ", scene=" + scene);
            ZeusAdsDebugLog.onClick(AdType.SPLASH, scene);
            if (listener != null) {
                listener.onAdClick(adPlatform, scene);
            }
            SwitchAdHelper.prepareSwitchAd();
        }
    };

    /**
     * 启动开屏广告页面展示指定场景
     */
    public void startSplashAdActivity(Activity activity, final String scene) {
        // Unlike show, this path requires a non-empty scene, skips the scene-config rule and the
        // debug log, and leaves the display to ZeusSplashAdActivity.
        LogUtils.d(TAG, "[开始请求展示开屏广告] " + scene);
        if (activity == null) {
            if (listener != null) {
                listener.onAdError(1201, "activity or container is null.");
            }
            LogUtils.e(TAG, "[开屏广告展示失败] activity or container is null.");
            return;
        }
        boolean isNetAvailable = NetworkUtils.isNetworkAvailable(activity.getApplicationContext());
        if (!isNetAvailable) {
            if (listener != null) {
                listener.onAdError(2004, "无网络连接");
            }
            LogUtils.e(TAG, "[开屏广告展示失败] 无网络连接");
            return;
        }
        if (TextUtils.isEmpty(scene)) {
            if (listener != null) {
                listener.onAdError(1202, "scene is null.");
            }
            LogUtils.e(TAG, "[开屏广告展示失败] scene is null.");
            return;
        }
        if (AdBlocker.isSplashBlocked()) {
            if (listener != null) {
                listener.onAdError(1202, "isBlockSplashAd=true.");
            }
            LogUtils.e(TAG, "[开屏广告展示失败] isBlockSplashAd=true.");
            return;
        }
        Intent intent = new Intent(activity, ZeusSplashAdActivity.class);
        // The activity receives the scene under this extra key.
        intent.putExtra("EXTRA_SPLASH_SCENE", scene);
        activity.startActivity(intent);
    }
}
