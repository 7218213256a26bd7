/*
 * Static entry for ad analytics; every event, including the reward button and reward complete
 * helpers, goes through adEvent to AdEventReporter.reportEvent.
 */
package com.zeus.ads.impl.analytics.api;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.impl.event.AdEventReporter;

/**
 * 广告事件统计
 */
public abstract class ZeusAdsAnalytics {

    public static void adEvent(AdsEventInfo info) {
        AdEventReporter.reportEvent(info);
    }

    public static void showRewardAdButton(String scene) {
        rewardEvent("game_reward_button_show", scene);
    }

    public static void clickRewardAdButton(String scene) {
        rewardEvent("game_reward_button_click", scene);
    }

    public static void reportAdRewardComplete(String scene) {
        rewardEvent("ad_reward_complete", scene);
    }

    /**
     * Fills only the event name, the scene and the VIDEO type; platform, position, revenue and the
     * other fields keep their defaults (null, false, 0).
     */
    private static void rewardEvent(String eventName, String scene) {
        AdsEventInfo info = new AdsEventInfo();
        info.eventName = eventName;
        info.scene = scene;
        info.adType = AdType.VIDEO;
        adEvent(info);
    }
}
