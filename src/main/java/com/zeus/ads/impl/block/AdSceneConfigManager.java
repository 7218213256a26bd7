/*
 * Fetches per-scene ad display ratios from the server and decides, call by call, whether an ad
 * type may show in a scene. loadAdSceneConfig builds the request URL from the app key and channel.
 * On success it stores the result in the static sceneConfig, caches it as JSON under
 * "ads_scene_config2" and sets the "ads_has_ad_config" flag. canShowAd lazily restores sceneConfig
 * from the cache, maps the ad type to its scene list and draws a random number against the matched
 * scene's ratio. A missing config, missing data or unmatched scene all default to allowing the ad,
 * so only a matched scene can deny it.
 */
package com.zeus.ads.impl.block;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.api.entity.AdSceneConfig;
import com.zeus.ads.impl.session.AdSession;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.proxy.RequestProxy;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * 从服务后台加载广告场景配置，按场景配置的概率判断广告是否可以展示。
 *
 */
public abstract class AdSceneConfigManager {

    private static final String TAG = "com.zeus.ads.impl.block.AdSceneConfigManager";
    /**
     * Shared between the load callback and canShowAd; stays null until a load succeeds or a cached
     * copy parses.
     */
    private static AdSceneConfig sceneConfig;

    /**
     * Reads the flag written by saveSceneConfig; FirstSplashAdConfig reads the same flag to skip
     * its asset config.
     */
    public static boolean hasAdConfig(){
        return ZeusCache.getInstance().getBoolean("ads_has_ad_config");
    }

    /**
     * 加载场景配置
     */
    public static void loadAdSceneConfig() {
        // Each guard returns silently, leaving any earlier config in memory and cache as it was.
        if (ZeusSDK.getInstance().isNeedPackage()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(AdSession.getInstance().getContext())) {
            return;
        }
        if (AdBlocker.isBlockAllAd()) {
            return;
        }
        LogUtils.d(TAG, "[load ad scene config] " + ZeusSDK.getInstance().getChannelName());
        String baseUrl = RequestProxy.fixUrl("/api/client/v1/direct/admgmt/channel/loadAdConf");
        if (TextUtils.isEmpty(baseUrl)) {
            LogUtils.e(TAG, "[load ad scene config failed] url is null");
            return;
        }

        // If encoding throws, the assignment is skipped and the request goes out without the query
        // string.
        try {
            baseUrl = baseUrl
                    + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8")
                    + "&channel=" + URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.zeus.ads.impl.request.AdConfigLoader.loadAdSceneConfig(baseUrl, new com.zeus.ads.impl.request.LoadCallback<AdSceneConfig>() {
            @Override
            public void onSuccess(AdSceneConfig adSceneConfig) {
                saveSceneConfig(adSceneConfig);
            }

            @Override
            public void onFailed(int error, String message) {
                // Failure only logs; whatever config was loaded before stays in use.
                LogUtils.w(TAG, "[load ad scene config failed] code=" + error + ",msg=" + message);
            }

            // The flag is saved after the JSON, so a true flag follows a stored config string.
            public void saveSceneConfig(AdSceneConfig config) {
                sceneConfig = config;
                String json = JSON.toJSON(config).toString();
                LogUtils.d(TAG, "[load ad scene config success] " + json);
                ZeusCache.getInstance().saveString("ads_scene_config2", json);
                ZeusCache.getInstance().saveBoolean("ads_has_ad_config", true);
            }
        });
    }

    /**
     * 配置中心判断某类型广告是否可以展示
     *
     * @param type  AdType
     * @param scene 场景
     * @return true || false
     */
    public static boolean canShowAd(AdType type, String scene) {
        // Null type and empty scene are the only inputs that return false without a random draw.
        if (type == null) {
            LogUtils.e(TAG, "[请求广告失败] 广告类型为空！");
            return false;
        }

        if (TextUtils.isEmpty(scene)) {
            LogUtils.e(TAG, "[请求" + type + "广告类型失败] 接口传入的广告场景为空！");
            return false;
        }

        // 内存中无配置时，从缓存中读取
        if (sceneConfig == null) {
            String configJson = ZeusCache.getInstance().getString("ads_scene_config2");
            if (!TextUtils.isEmpty(configJson)) {
                sceneConfig = JSON.parseObject(configJson, AdSceneConfig.class);
            }

            // Fallback to the older cache key, whose JSON wraps the inner config in a "data"
            // field.
            if (sceneConfig == null) {
                // Any parse error here is swallowed, leaving sceneConfig null so the call defaults
                // to allowing the ad.
                try {
                    configJson = ZeusCache.getInstance().getString("ads_scene_config");
                    if (!TextUtils.isEmpty(configJson)) {
                        JSONObject jsonObject = JSON.parseObject(configJson);
                        if (jsonObject != null) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                AdSceneConfig.Config config = JSON.parseObject(data, AdSceneConfig.Config.class);
                                if (config != null) {
                                    // The legacy payload holds only the inner config, so a wrapper
                                    // object is built around it.
                                    sceneConfig = new AdSceneConfig();
                                    sceneConfig.setCode(1);
                                    sceneConfig.setData(config);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // No config anywhere means the ad is allowed.
        if (sceneConfig == null) {
            LogUtils.e(TAG, "[请求" + type + "广告类型失败] 广告场景配置为空！默认可以展示广告！");
            return true;
        }

        if (sceneConfig.getData() == null) {
            LogUtils.e(TAG, "[请求" + type + "广告类型失败] 广告场景配置为空！默认可以展示广告！");
            return true;
        }

        List<AdSceneConfig.Config.EventType> eventTypes = null;
        AdSceneConfig.Config data = sceneConfig.getData();
        // Each native variant shares its plain type's list; unlisted types leave eventTypes null
        // and end up allowed as an unmatched scene.
        switch (type) {
            case SPLASH:
            case NATIVE_SPLASH:
                eventTypes = data.getSplash();
                break;

            case BANNER:
            case NATIVE_BANNER:
                eventTypes = data.getBanner();
                break;

            case INTERSTITIAL:
            case NATIVE_INTERSTITIAL:
                eventTypes = data.getInterstitial();
                break;

            case FULLSCREEN_VIDEO:
                eventTypes = data.getInterstitialVideo();
                break;

            case VIDEO:
                eventTypes = data.getVideo();
                break;

            case NATIVE:
            case NATIVE_ICON:
                eventTypes = data.getStream();
                break;

            default:
                break;
        }

        // isEffective records whether a scene entry matched; canShow and probability are only
        // meaningful when it is true.
        boolean isEffective = false;
        boolean canShow = false;
        int probability = 0;
        // 查找与传入场景匹配的配置
        if (eventTypes != null && !eventTypes.isEmpty()) {
            for (AdSceneConfig.Config.EventType event : eventTypes) {
                String sence = event.getSence();
                // Both sides are trimmed, so " home " matches "home"; the first match wins and
                // later duplicates are ignored.
                if (!TextUtils.isEmpty(sence) && scene.trim().equals(sence.trim())) {
                    probability = event.getRatio();
                    // nextInt(100) yields 0–99, so a ratio of 30 allows draws 0–29, about 30%; 0
                    // or below never shows, 100 or above always shows.
                    int temp = new Random().nextInt(100);
                    isEffective = true;
                    canShow = temp < probability;
                    break;
                }
            }
        }

        // A scene missing from the server list is allowed rather than blocked.
        if (!isEffective) {
            LogUtils.e(TAG, "[请求" + type + "广告类型失败] 未找到" + scene + "广告场景，请检查是否已在服务器后台配置！默认可以展示广告！");
            return true;
        }

        if (!canShow) {
            LogUtils.w(TAG, "[请求" + type + "广告类型失败] " + scene + "广告场景概率为" + probability + "%，本次不可以展示，请重试！");
        }
        return canShow;
    }
}
