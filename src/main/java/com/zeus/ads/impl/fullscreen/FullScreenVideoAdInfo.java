/*
 * Holds one ad slot for the full-screen flow: the platform it comes from, its position id, and
 * either a full-screen video ad or an interstitial ad to use in its place. The setters fill it in.
 * The load task then reads it and loads the video ad when one is set, otherwise the interstitial.
 * The loader reads which ad is set to decide the load order.
 */
package com.zeus.ads.impl.fullscreen;

import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.plugin.AdPlatform;

public class FullScreenVideoAdInfo {

    private AdPlatform adPlatform;
    private String adPosId;
    private IFullScreenVideoAd fullScreenVideoAd;
    private IInterstitialAd interstitialAd;

    public AdPlatform getAdPlatform() {
        return adPlatform;
    }

    public IFullScreenVideoAd getFullScreenVideoAd() {
        return fullScreenVideoAd;
    }

    public IInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public String toString() {
        return "FullScreenVideoAdInfo{" +
                "adPlatform=" + adPlatform +
                ", adPosId='" + adPosId + '\'' +
                ", fullScreenVideoAd=" + fullScreenVideoAd +
                ", interstitialAd=" + interstitialAd +
                '}';
    }

    public void setAdPlatform(AdPlatform adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setFullScreenVideoAd(IFullScreenVideoAd fullScreenVideoAd) {
        this.fullScreenVideoAd = fullScreenVideoAd;
    }

    public void setInterstitialAd(IInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
