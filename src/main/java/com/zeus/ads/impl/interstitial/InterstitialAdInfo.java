/*
 * Holds one interstitial slot: the ad platform, the position id and the interstitial ad to load.
 * The setters fill it in, and it is read by the interstitial load task and by the loader, which
 * logs the platform value when a load fails.
 */
package com.zeus.ads.impl.interstitial;

import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.plugin.AdPlatform;

public class InterstitialAdInfo {

    private AdPlatform adPlatform;
    private String adPosId;
    private IInterstitialAd interstitialAd;

    public AdPlatform getAdPlatform() {
        return adPlatform;
    }

    public IInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public String toString() {
        return "InterstitialAdInfo{" +
                "adPlatform=" + adPlatform +
                ", adPosId='" + adPosId + '\'' +
                ", interstitialAd=" + interstitialAd +
                '}';
    }

    public void setAdPlatform(AdPlatform adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setInterstitialAd(IInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
