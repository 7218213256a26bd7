/*
 * Supplies in-memory test ads through the IAdPluginAdapter contract. Each supported getter looks
 * up a two-level cache, from activity hashCode to ad scene to ad, and builds a test object only on
 * a miss, so repeated calls with the same activity and scene return the same instance.
 * onActivityDestroy removes one activity's entries and destroys their ads. init and destroy empty
 * every cache without calling destroy on the cached ads. The native banner, splash and native
 * interstitial getters return null, even though isSupport reports every type as supported.
 */
package com.zeus.ads.api.adimpl;

import android.app.Activity;
import android.content.Context;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A adapter implement test ad.
 *
 */
@SuppressWarnings("unchecked")
public class TestAdPluginAdapter extends IAdPluginAdapter {
    /**
     * Each cache maps a boxed activity hashCode to a HashMap from scene to ad. A null scene is a
     * valid key because HashMap accepts null keys.
     */
    private Map bannerAdCache;
    private Map fullScreenVideoAdCache;
    private Map interstitialAdCache;
    private Map nativeAdCache;
    private Map rewardVideoAdCache;

    /**
     * A capacity of 1 is only the initial size; the maps grow as activities are added.
     */
    public TestAdPluginAdapter() {
        bannerAdCache = new HashMap(1);
        interstitialAdCache = new HashMap(1);
        fullScreenVideoAdCache = new HashMap(1);
        rewardVideoAdCache = new HashMap(1);
        nativeAdCache = new HashMap(1);
    }

    /**
     * Drops every reference without calling destroy on any cached ad; onActivityDestroy is the
     * path that destroys them.
     */
    @Override
    public void destroy() {
        bannerAdCache.clear();
        interstitialAdCache.clear();
        fullScreenVideoAdCache.clear();
        rewardVideoAdCache.clear();
        nativeAdCache.clear();
    }

    @Override
    public AdPlatform getAdPlatform() {
        // BannerAdManager passes this value to createContainer, which picks its FrameLayout branch
        // for it.
        return AdPlatform.TEST;
    }

    /**
     * activity must be non-null because its hashCode is read first. Example: getBannerAd(a,
     * "default") twice returns the same TestBannerAd, (a, "s2") builds a second one, and another
     * activity b gets its own inner map.
     */
    @Override
    public IBannerAd getBannerAd(Activity activity, String adScene) {
        // A first call for an activity finds nothing, so an empty inner map is created and stored
        // before the scene lookup.
        Map bannerAdCacheMap = (Map) bannerAdCache.get(activity.hashCode());
        if (bannerAdCacheMap == null) {
            bannerAdCacheMap = new HashMap();
            bannerAdCache.put(activity.hashCode(), bannerAdCacheMap);
        }

        IBannerAd bannerAd = (IBannerAd) bannerAdCacheMap.get(adScene);
        if (bannerAd == null) {
            bannerAd = new TestBannerAd(activity, adScene);
            bannerAdCacheMap.put(adScene, bannerAd);
        }

        return bannerAd;
    }

    /**
     * Same per-activity, per-scene caching, building a DialogInterstitialAd on a miss.
     */
    @Override
    public IInterstitialAd getInterstitialAd(Activity activity, String adScene) {
        Map interstitialAdCacheMap = (Map) interstitialAdCache.get(activity.hashCode());
        if (interstitialAdCacheMap == null) {
            interstitialAdCacheMap = new HashMap();
            interstitialAdCache.put(activity.hashCode(), interstitialAdCacheMap);
        }

        IInterstitialAd interstitialAd = (IInterstitialAd) interstitialAdCacheMap.get(adScene);
        if (interstitialAd == null) {
            interstitialAd = new DialogInterstitialAd(activity, adScene);
            interstitialAdCacheMap.put(adScene, interstitialAd);
        }

        return interstitialAd;
    }

    /**
     * On a miss, building a TestFullScreenVideoAd registers a VideoManager callback in its
     * constructor; a cache hit registers nothing new.
     */
    @Override
    public IFullScreenVideoAd getFullScreenVideoAd(Activity activity, String adScene) {
        Map fullScreenVideoAdCacheMap = (Map) fullScreenVideoAdCache.get(activity.hashCode());
        if (fullScreenVideoAdCacheMap == null) {
            fullScreenVideoAdCacheMap = new HashMap();
            fullScreenVideoAdCache.put(activity.hashCode(), fullScreenVideoAdCacheMap);
        }

        IFullScreenVideoAd fullScreenVideoAd = (IFullScreenVideoAd) fullScreenVideoAdCacheMap.get(adScene);
        if (fullScreenVideoAd == null) {
            fullScreenVideoAd = new TestFullScreenVideoAd(activity, adScene);
            fullScreenVideoAdCacheMap.put(adScene, fullScreenVideoAd);
        }

        return fullScreenVideoAd;
    }

    /**
     * Same caching scheme, building a DefaultNativeAd on a miss.
     */
    @Override
    public INativeAd getNativeAd(Activity activity, String adScene) {
        Map nativeAdCacheMap = (Map) nativeAdCache.get(activity.hashCode());
        if (nativeAdCacheMap == null) {
            nativeAdCacheMap = new HashMap();
            nativeAdCache.put(activity.hashCode(), nativeAdCacheMap);
        }

        INativeAd nativeAd = (INativeAd) nativeAdCacheMap.get(adScene);
        if (nativeAd == null) {
            nativeAd = new DefaultNativeAd(activity, adScene);
            nativeAdCacheMap.put(adScene, nativeAd);
        }

        return nativeAd;
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity activity, String adScene) {
        Map rewardVideoAdCacheMap = (Map) rewardVideoAdCache.get(activity.hashCode());
        if (rewardVideoAdCacheMap == null) {
            rewardVideoAdCacheMap = new HashMap();
            rewardVideoAdCache.put(activity.hashCode(), rewardVideoAdCacheMap);
        }

        IRewardVideoAd rewardVideoAd = (IRewardVideoAd) rewardVideoAdCacheMap.get(adScene);
        if (rewardVideoAd == null) {
            // Reward video ads use TestRewardVideoAd, cached under the same per-activity,
            // per-scene rule.
            rewardVideoAd = new TestRewardVideoAd(activity, adScene);
            rewardVideoAdCacheMap.put(adScene, rewardVideoAd);
        }

        return rewardVideoAd;
    }

    /**
     * Always null, so callers of this getter must handle a missing ad.
     */
    @Override
    public IBannerAd getNativeBannerAd(Activity activity, String adScene) {
        return null;
    }

    /**
     * Always null; every argument is ignored.
     */
    @Override
    public ISplashAd getSplashAd(Activity activity, String adConfigJson, String closeText, String landingUrl, String closeIconUrl) {
        return null;
    }

    @Override
    public void init(Context appContext, Map adConfig) {
        bannerAdCache.clear();
        interstitialAdCache.clear();
        fullScreenVideoAdCache.clear();
        rewardVideoAdCache.clear();
        nativeAdCache.clear();
    }

    @Override
    public boolean isSupport(AdType adType) {
        return true;
    }

    @Override
    public IInterstitialAd getNativeInterstitialAd(Activity activity, String adScene) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityDestroy(Activity activity) {
        // TestBannerAd.destroy clears its listener before dismissing, so destroying banners here
        // raises no close events.
        Map bannerAdCacheMap = (Map) bannerAdCache.remove(activity.hashCode());
        if (bannerAdCacheMap != null) {
            Iterator iterator = bannerAdCacheMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                IBannerAd adObject = (IBannerAd) entry.getValue();
                if (adObject != null) {
                    adObject.destroy();
                }
            }
            bannerAdCacheMap.clear();
        }

        Map interstitialAdCacheMap = (Map) interstitialAdCache.remove(activity.hashCode());
        if (interstitialAdCacheMap != null) {
            Iterator iterator = interstitialAdCacheMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                IInterstitialAd adObject = (IInterstitialAd) entry.getValue();
                if (adObject != null) {
                    adObject.destroy();
                }
            }
            interstitialAdCacheMap.clear();
        }

        Map fullScreenVideoAdCacheMap = (Map) fullScreenVideoAdCache.remove(activity.hashCode());
        if (fullScreenVideoAdCacheMap != null) {
            Iterator iterator = fullScreenVideoAdCacheMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                IFullScreenVideoAd adObject = (IFullScreenVideoAd) entry.getValue();
                if (adObject != null) {
                    adObject.destroy();
                }
            }
            fullScreenVideoAdCacheMap.clear();
        }

        Map rewardVideoAdCacheMap = (Map) rewardVideoAdCache.remove(activity.hashCode());
        if (rewardVideoAdCacheMap != null) {
            Iterator iterator = rewardVideoAdCacheMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                IRewardVideoAd adObject = (IRewardVideoAd) entry.getValue();
                if (adObject != null) {
                    adObject.destroy();
                }
            }
            rewardVideoAdCacheMap.clear();
        }

        Map nativeAdCacheMap = (Map) nativeAdCache.remove(activity.hashCode());
        if (nativeAdCacheMap != null) {
            Iterator iterator = nativeAdCacheMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                INativeAd adObject = (INativeAd) entry.getValue();
                if (adObject != null) {
                    adObject.destroy();
                }
            }
            nativeAdCacheMap.clear();
        }
    }
}
