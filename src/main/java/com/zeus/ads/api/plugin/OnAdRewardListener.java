package com.zeus.ads.api.plugin;

/**
 * 激励视频播放完成回调接口
 */
public interface OnAdRewardListener {

    /**
     * 激励视频广告播放完成回调接口
     * @param rewardInfo 奖励信息
     *
     */
    void onAdReward(String rewardInfo);
}
