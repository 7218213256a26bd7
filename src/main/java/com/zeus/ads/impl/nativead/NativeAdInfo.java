/*
 * Mutable holder that pairs one native ad item with its platform and position id. The load task
 * reads the ad through getNativeAd, and the loader reads the platform through getAdPlatform. Every
 * field stays null until its setter runs.
 */
package com.zeus.ads.impl.nativead;

import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;

public class NativeAdInfo {
    private AdPlatform adPlatform;
    private String adPosId;
    private INativeAd nativeAd;

    /**
     * 获取广告平台
     *
     * @return AdPlatform
     */
    public AdPlatform getAdPlatform() {
        return adPlatform;
    }

    /**
     * 获取原生信息流广告条目
     *
     * @return INativeAd
     */
    public INativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset field as "null", so log lines stay readable for
        // partly filled or empty infos.
        return "NativeAdInfo{" +
                "adPlatform=" + adPlatform +
                ", adPosId='" + adPosId + '\'' +
                ", nativeAd=" + nativeAd +
                '}';
    }

    /**
     * 设置广告平台
     *
     * @param adPlatform 广告平台
     */
    public void setAdPlatform(AdPlatform adPlatform) {
        this.adPlatform = adPlatform;
    }

    /**
     * 设置广告代码位Id
     *
     * @param adPosId 广告代码位Id
     */
    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    /**
     * 设置原生信息流广告条目
     *
     * @param nativeAd 原生信息流广告条目
     */
    public void setNativeAd(INativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
