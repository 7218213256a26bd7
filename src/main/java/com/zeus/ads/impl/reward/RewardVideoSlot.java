/*
 * Plain holder that pairs an ad platform and position id with the reward video ad instance loaded
 * for them. adPosId is only read by toString.
 */
package com.zeus.ads.impl.reward;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.reward.IRewardVideoAd;

/**
 * @Desc 激励视频广告信息
 */
public class RewardVideoSlot {

    private AdPlatform platform;
    private String adPosId;
    private IRewardVideoAd rewardVideoAd;

    public AdPlatform getPlatform() {
        return platform;
    }

    /**
     * RewardVideoLoader drops any slot for which this is null.
     */
    public IRewardVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    @Override
    public String toString() {
        // Used by the log lines in the loader and task to identify the slot.
        return "RewardVideoAdInfo{" +
                "adPlatform=" + platform +
                ", adPosId='" + adPosId + '\'' +
                ", rewardVideoAd=" + rewardVideoAd +
                '}';
    }

    public void setPlatform(AdPlatform platform) {
        this.platform = platform;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setRewardVideoAd(IRewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }
}
