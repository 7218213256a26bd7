/*
 * Mutable record of one ad analytics event with public fields and no checks; unset strings stay
 * null and numbers stay 0.
 */
package com.zeus.ads.impl.analytics.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

/**
 * 广告事件信息
 */
public class AdsEventInfo {
    public String eventName;
    public String scene;
    public AdType adType;
    public AdPlatform adPlat;
    public String adPosId;
    public boolean isReward;
    public String adSourcePlat;
    public String adSourcePosId;
    public String adExtraPosId;
    public String adShowId;
    public boolean isBiddingAd;
    public String adSdkVersion;
    public String msg;
    public String currency;
    public float revenue;
    public float ecpm;

    @Override
    public String toString() {
        // Prints only event name, scene, type, platform, position id, the reward flag and the
        // message; the source, show id, bidding, SDK version and revenue fields are left out.
        return "AdsEventInfo{" +
                "eventName='" + eventName + '\'' +
                ", scene='" + scene + '\'' +
                ", adType=" + adType +
                ", adPlat=" + adPlat +
                ", adPosId='" + adPosId + '\'' +
                ", isReward=" + isReward +
                ", msg='" + msg + '\'' +
                '}';
    }
}
