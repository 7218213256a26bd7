/*
 * Base class whose default native banner and native interstitial factories return null and whose
 * onActivityDestroy does nothing; every other IAdPlugin method stays abstract.
 */
package com.zeus.ads.api.plugin;

import android.app.Activity;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;

/**
 * 广告插件适配器，插件只需实现其支持的广告类型
 */
public abstract class IAdPluginAdapter implements IAdPlugin {

    @Override
    public IBannerAd getNativeBannerAd(Activity activity, String posId) {
        return null;
    }

    @Override
    public IInterstitialAd getNativeInterstitialAd(Activity activity, String posId) {
        return null;
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }
}
