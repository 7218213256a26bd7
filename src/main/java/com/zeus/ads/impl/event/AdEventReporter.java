/*
 * Turns internal ad event records into analytics AdEvent objects. reportEvent maps the event name
 * through a fixed whitelist, shortening some names, and drops anything empty or unlisted. It then
 * copies fields across, filling missing ad type and platform with empty strings and a missing SDK
 * version with the platform default, and passes the result to ZeusAnalyticsManager.adEvent.
 * getAdTypeName supplies the reported type string, with reward variants for three
 * interstitial-like types.
 */
package com.zeus.ads.impl.event;

import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.log.api.LogUtils;

/**
 * 广告事件上报透传转化器
 */
public abstract class AdEventReporter {

    private static final String TAG = "com.zeus.ads.impl.event.AdEventReporter";

    public static void reportEvent(AdsEventInfo info) {
        LogUtils.d(TAG, "[ad event] " + info);
        // A null record or empty name drops the event without any report.
        if (info == null || TextUtils.isEmpty(info.eventName)) {
            return;
        }

        String eventName;
        // Four names are shortened, for example "sdk_request_ad" to "sdk_req_ad" and
        // "game_reward_button_show" to "game_rv_btn_show". Listed names pass through unchanged,
        // and any unlisted name maps to null and is dropped below, so a new event needs a case
        // here.
        switch (info.eventName) {
            case "sdk_request_ad":
                eventName = "sdk_req_ad";
                break;
            case "sdk_request_ad_success":
                eventName = "sdk_req_ad_success";
                break;
            case "sdk_request_ad_failed":
                eventName = "sdk_req_ad_failed";
                break;
            case "show_ad":
                eventName = "show_ad";
                break;
            case "click_ad":
                eventName = "click_ad";
                break;
            case "game_load_ad":
                eventName = "game_load_ad";
                break;
            case "game_load_ad_failed":
                eventName = "game_load_ad_failed";
                break;
            case "game_load_ad_success":
                eventName = "game_load_ad_success";
                break;
            case "game_reward_button_show":
                eventName = "game_rv_btn_show";
                break;
            case "game_reward_button_click":
                eventName = "game_rv_btn_click";
                break;
            case "ad_reward":
                eventName = "ad_reward";
                break;
            case "ad_reward_complete":
                eventName = "ad_reward_complete";
                break;
            case "play_finish":
                eventName = "play_finish";
                break;
            case "call_show_ad":
                eventName = "call_show_ad";
                break;
            default:
                eventName = null;
                break;
        }

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        AdEvent adEvent = new AdEvent();

        adEvent.setAdEvent(eventName);
        adEvent.setAdScene(info.scene);

        // A null adType yields null, reported as ""; an AdType with no case is reported as
        // "unknown".
        String adTypeName = getAdTypeName(info.adType, info.isReward);
        adEvent.setAdType(TextUtils.isEmpty(adTypeName) ? "" : adTypeName);

        AdPlatform adPlatform = info.adPlat;
        // A null platform is reported as "".
        adEvent.setAdPlat(adPlatform != null ? adPlatform.getValue() : "");

        adEvent.setAdPosId(info.adPosId);

        adEvent.setAdSourcePlat(info.adSourcePlat);
        adEvent.setAdSourcePosId(info.adSourcePosId);
        adEvent.setAdExtraPosId(info.adExtraPosId);

        adEvent.setAdShowId(info.adShowId);

        adEvent.setIsBiddingAd(info.isBiddingAd);
        String sdkVersion = info.adSdkVersion;
        // 未携带SDK版本时按平台取版本
        adEvent.setAdSdkVersion(TextUtils.isEmpty(sdkVersion) ? AdParamManager.getSdkVersion(info.adPlat) : sdkVersion);
        adEvent.setMsg(info.msg);
        adEvent.setCurrency(info.currency);
        adEvent.setRevenue(info.revenue);
        adEvent.setEcpm(info.ecpm);

        // Only a fully built event reaches analytics; every early return above skips this call.
        ZeusAnalyticsManager.adEvent(adEvent);
    }

    /**
     * Returns null only for a null type; isReward matters only for INTERSTITIAL,
     * NATIVE_INTERSTITIAL and FULLSCREEN_VIDEO.
     */
    private static String getAdTypeName(AdType adType, boolean isReward) {
        if (adType == null) {
            return null;
        }
        String adTypeName;
        switch (adType) {
            case SPLASH: { // 开屏
                adTypeName = "splash";
            }
            break;
            case NATIVE_SPLASH: { // 原生开屏
                adTypeName = "nativeSplash";
            }
            break;
            case BANNER: { // 横幅
                adTypeName = "banner";
            }
            break;
            case NATIVE_BANNER: { // 原生横幅
                adTypeName = "nativeBanner";
            }
            break;
            case INTERSTITIAL: { // 插屏
                // 特殊处理
                if (isReward) {
                    adTypeName = "rewardInterstitial";
                } else {
                    adTypeName = "interstitial";
                }
            }
            break;
            case NATIVE_INTERSTITIAL: { // 原生插屏
                // 特殊处理
                if (isReward) {
                    adTypeName = "rewardNativeInterstitial";
                } else {
                    adTypeName = "nativeInterstitial";
                }
            }
            break;
            case FULLSCREEN_VIDEO: { // 全屏视频
                // 特殊处理
                if (isReward) {
                    adTypeName = "rewardInterstitialVideo";
                } else {
                    adTypeName = "interstitialVideo";
                }
            }
            break;
            case NATIVE: { // 原生
                adTypeName = "native";
            }
            break;
            case VIDEO: { // 视频广告
                adTypeName = "video";
            }
            break;
            case NATIVE_ICON: {
                adTypeName = "nativeIcon";
            }
            break;
            case EXIT: { // 退出
                adTypeName = "exit";
            }
            break;
            // Any AdType without its own case, including ones added later, is reported as
            // "unknown".
            default: {
                adTypeName = "unknown";
            }
            break;
        }
        return adTypeName;
    }

}
