/*
 * Holds one loaded banner ad along with the platform that served it and its ad position id.
 * Setters fill all three fields, but only the platform and the banner have getters, so the
 * position id is read back only through toString.
 */
package com.zeus.ads.impl.banner;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.plugin.AdPlatform;

/**
 * banner信息.
 */

public class BannerAdInfo {

    private AdPlatform adPlatform;
    private String adPosId;
    private IBannerAd bannerAd;

    public AdPlatform getAdPlatform() {
        return adPlatform;
    }

    public IBannerAd getBannerAd() {
        return bannerAd;
    }

    @Override
    public String toString() {
        return "BannerAdInfo{" +
                "adPlatform=" + adPlatform +
                ", adPosId='" + adPosId + '\'' +
                ", bannerAd=" + bannerAd +
                '}';
    }

    public void setAdPlatform(AdPlatform adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setBannerAd(IBannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }
}
