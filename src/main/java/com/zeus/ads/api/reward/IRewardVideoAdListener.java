/*
 * Adds video start and finish callbacks and the reward or no-reward result to the common ad
 * callbacks.
 */
package com.zeus.ads.api.reward;

import com.zeus.ads.api.plugin.IAdListener;

/**
 * 激励视频广告回调
 */
public interface IRewardVideoAdListener extends IAdListener {

    void onVideoPlayStart();

    void onVideoPlayFinish();

    void onAdReward();

    void onAdRewardFailed();
}
