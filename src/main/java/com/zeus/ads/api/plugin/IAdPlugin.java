/*
 * Contract for one ad platform plugin. The plugin reports its platform, is set up once with a
 * context and string parameters, and says through isSupport which AdType values it handles. It
 * then acts as a factory that returns one ad object per ad position for each ad type.
 * onActivityDestroy and destroy handle teardown for one activity and for the whole plugin.
 */
package com.zeus.ads.api.plugin;

import android.app.Activity;
import android.content.Context;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;

import java.util.Map;

/**
 * 广告插件
 */
public interface IAdPlugin {

    AdPlatform getAdPlatform();

    void init(Context context, Map<String, String> params);

    boolean isSupport(AdType adType);

    /**
     * Only the splash factory also takes a title, description and scene; the others take just the
     * activity and position id.
     */
    ISplashAd getSplashAd(Activity activity, String posId, String title, String desc, String scene);

    IBannerAd getBannerAd(Activity activity, String posId);

    IBannerAd getNativeBannerAd(Activity activity, String posId);

    IInterstitialAd getInterstitialAd(Activity activity, String posId);

    IInterstitialAd getNativeInterstitialAd(Activity activity, String posId);

    IFullScreenVideoAd getFullScreenVideoAd(Activity activity, String posId);

    IRewardVideoAd getRewardVideoAd(Activity activity, String posId);

    INativeAd getNativeAd(Activity activity, String posId);

    void onActivityDestroy(Activity activity);

    void destroy();
}
