/*
 * Resolves per-platform ad parameters and keeps them fresh. getParams looks in an in-memory map
 * first, then in the ZeusCache entry "ad_param_<platform value>", then in shared preferences under
 * the same key, and finally in the bundled defaults from DefaultAdParams; any non-default result
 * is cached in memory. refresh starts a repeating timer and immediately requests params for every
 * registered plugin platform. Each request goes through AdConfigLoader, and on success
 * AdParamCallback writes the response to ZeusCache and the memory map, so later getParams calls
 * see it. DefaultAdParams must be initialised for the version lookup and the final fallback to
 * return anything.
 */
package com.zeus.ads.impl.params;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.utils.SPUtils;
import com.zeus.ads.api.utils.SimpleDateUtils;
import com.zeus.ads.impl.api.entity.AdParam;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.plugin.AdPluginManager;
import com.zeus.ads.impl.request.AdConfigLoader;
import com.zeus.ads.impl.request.LoadCallback;
import com.zeus.ads.impl.session.AdSession;
import com.zeus.ads.impl.thread.ThreadManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.proxy.RequestProxy;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ad param manager.
 */
public abstract class AdParamManager {

    private static final String TAG = "com.zeus.ads.impl.params.AdParamManager";

    /**
     * Timer and task are replaced together by scheduleRefresh. cancelTimer clears both so that a
     * second refresh call does not leave an older schedule running.
     */
    private static Timer timer;

    private static TimerTask timerTask;

    /**
     * Memory cache keyed by AdPlatform, holding maps built by toParamMap. It is filled by
     * getParams and by successful loads, and nothing here removes entries.
     */
    private static Map paramCache = new HashMap(2);

    /**
     * cancel refresh timer and timer task.
     */
    private static void cancelTimer() {
        // Cancelling the Timer stops its thread and drops queued tasks, and a cancelled Timer
        // cannot schedule again. Both fields are therefore nulled so that scheduleRefresh builds
        // fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Restarts the periodic check first, then requests params for every plugin platform right
     * away. Calling it again replaces the previous schedule.
     */
    public static void refresh() {
        scheduleRefresh();
        loadAllPlatforms();
    }

    /**
     * load params of all platform if needed.
     */
    private static void loadAllPlatforms() {
        // Only the map keys are used. Each AdPlatform is passed to fetchParams, which applies its
        // own network, block and platform filters.
        Map plugins = AdPluginManager.getInstance().getPlugins();
        if (plugins == null || plugins.isEmpty()) {
            return;
        }

        Set<Map.Entry> entrySet = plugins.entrySet();
        for (Map.Entry entry : entrySet) {
            AdPlatform platform = (AdPlatform) entry.getKey();
            fetchParams(platform);
        }
    }

    /**
     * check every 20 minutes, after a random delay, and re-load params during 11 o'clock.
     */
    private static void scheduleRefresh() {
        cancelTimer();

        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs every 20 minutes all day but reloads only when the local hour
                    // is 11, so it can reload more than once within that hour.
                    if (SimpleDateUtils.getCurrentHour() == 11) {
                        reloadAdPlatforms();
                    }
                }
            };
        }

        // nextInt(30) gives whole minutes from 0 to 29. For example, 7 yields a first run after
        // 420000 ms, and later runs follow every 1200000 ms (20 minutes).
        int delay = new Random().nextInt(30) * 60 * 1000;
        timer.schedule(timerTask, delay, 20 * 60 * 1000);
    }

    /**
     * re-load params of GDT, OPPO, VIVO and XIAOMI platforms after a short delay.
     */
    private static void reloadAdPlatforms() {
        Map plugins = AdPluginManager.getInstance().getPlugins();
        if (plugins == null || plugins.isEmpty()) {
            return;
        }

        // The fetches run on ThreadManager 3000 ms later rather than on the Timer thread. The
        // plugins map reference obtained above is the one iterated when the runnable runs.
        ThreadManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Set<Map.Entry> entrySet = plugins.entrySet();
                for (Map.Entry entry : entrySet) {
                    AdPlatform platform = (AdPlatform) entry.getKey();
                    // Platforms other than GDT, OPPO, VIVO and XIAOMI are skipped, so only these
                    // four are refreshed by the timer.
                    if (platform != AdPlatform.GDT_AD
                            && platform != AdPlatform.OPPO_AD
                            && platform != AdPlatform.VIVO_AD
                            && platform != AdPlatform.XIAOMI_AD) {
                        continue;
                    }
                    fetchParams(platform);
                }
            }
        }, 3000);
    }

    /**
     * Get ad params.
     *
     * @param platform ad platform
     * @return ad params
     */
    public static Map getParams(AdPlatform platform) {
        // Null and TEST platforms get null without any source being consulted.
        if (platform == null || platform == AdPlatform.TEST) {
            // do not load test params
            return null;
        }

        Map params = null;
        if (paramCache != null) {
            params = (Map) paramCache.get(platform);
        }

        // Only a memory miss reaches the persistent sources. Once a map is found it stays in
        // paramCache, so later cache or preference changes are not seen unless saveParams replaces
        // the entry.
        if (params == null) {
            // read ad params from cache
            String adParam = ZeusCache.getInstance().getString("ad_param_" + platform.getValue());
            if (!TextUtils.isEmpty(adParam)) {
                AdParam param = JSON.parseObject(adParam, AdParam.class);
                if (param != null) {
                    params = toParamMap(param.getData());
                }
            }

            if (params == null) {
                // read ad params from shared preferences
                try {
                    // The stored preference value is parsed as a JSON object whose "data" value is
                    // parsed again as AdParam.Param. Any exception along the way is swallowed and
                    // leaves params null.
                    String defaultParams = SPUtils.getString(AdSession.getInstance().getContext(), "ad_param_" + platform.getValue());
                    if (!TextUtils.isEmpty(defaultParams)) {
                        JSONObject jsonObject = JSON.parseObject(defaultParams);
                        if (jsonObject != null) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                AdParam.Param dataParam = JSON.parseObject(data, AdParam.Param.class);
                                if (dataParam != null) {
                                    params = toParamMap(dataParam);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (paramCache != null && params != null) {
                paramCache.put(platform, params);
            }
        }

        // Defaults are returned directly and never stored in paramCache, so a later successful
        // load still takes over. Their keys are whatever the assets file holds, not the fixed keys
        // produced by toParamMap.
        if (params == null) {
            // read ad params from default config file
            params = getDefaultParams(platform);
        }

        return params;
    }

    /**
     * Get ad sdk version.
     *
     * @param platform ad platform
     * @return ad sdk version
     */
    public static String getSdkVersion(AdPlatform platform) {
        // Reads only the bundled defaults, so the version comes from the assets file and ignores
        // any params loaded from the server.
        Map defaultParams = getDefaultParams(platform);
        if (defaultParams != null) {
            return (String) defaultParams.get("adSdkVersion");
        }

        return null;
    }

    /**
     * Load ad params.
     */
    private static void fetchParams(AdPlatform platform) {
        // Requests are skipped when the SDK needs packaging, when offline, when all ads are
        // blocked, and for null, TEST and HERMES_AD platforms. In each case nothing is cached, and
        // getParams falls back as usual.
        if (ZeusSDK.getInstance().isNeedPackage()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(AdSession.getInstance().getContext())) {
            // do not load ad params if network not available
            return;
        }

        if (AdBlocker.isBlockAllAd()) {
            return;
        }

        if (platform == null || platform == AdPlatform.TEST || platform == AdPlatform.HERMES_AD) {
            return;
        }

        String channel = ZeusSDK.getInstance().getChannelName();
        LogUtils.d(TAG, "[load " + channel + " channel's " + platform + " ad params] ");

        String url = RequestProxy.fixUrl("/api/client/v1/direct/admgmt/channel/loadAdParam");
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "[load ad params failed] url is null");
            return;
        }

        // "v1" unless the default params of the platform exist
        String adPlatVersion = "v1";
        // With no default entry for the platform the version stays "v1". With an entry it becomes
        // that entry's adParamVersion, which may be absent; an empty version leaves the URL
        // without any query parameters.
        Map defaultParams = DefaultAdParams.getDefaultParams();
        Map params = null;
        if (defaultParams != null) {
            params = (Map) defaultParams.get(platform.getValue());
        }

        if (params != null) {
            adPlatVersion = (String) params.get("adParamVersion");
        }

        if (!TextUtils.isEmpty(adPlatVersion)) {
            try {
                // Each value is URL-encoded as UTF-8; for example, a channel "a b" becomes "a+b".
                // Java always supports UTF-8, so the catch only satisfies the checked exception.
                url = url + "?appKey=" + URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8")
                        + "&channel=" + URLEncoder.encode(channel, "UTF-8")
                        + "&adChannel=" + URLEncoder.encode(platform.getValue(), "UTF-8")
                        + "&platVersion=" + URLEncoder.encode(adPlatVersion, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The callback carries the platform and channel so that the result is stored under the
        // platform it was requested for.
        AdConfigLoader.loadAdParams(url, new AdParamCallback(platform, channel));
    }

    /**
     * Request ad param callback.
     */
    static class AdParamCallback implements LoadCallback {

        private AdPlatform platform;

        private String channelName;

        private AdParamCallback(AdPlatform platform, String channelName) {
            this.platform = platform;
            this.channelName = channelName;
        }

        @Override
        public void onSuccess(Object response) {
            // Depends on AdConfigLoader delivering an AdParam; any other type throws
            // ClassCastException here.
            saveParams((AdParam) response);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            // Failures are only logged. Params cached from earlier loads stay in use.
            LogUtils.e(TAG, "[load " + channelName + " channel's " + platform + " ad params failed] code=" + errorCode + ",msg" + errorMsg);
        }

        /**
         * caching ad params if request success.
         *
         * @param adParam ad params
         */
        public void saveParams(AdParam adParam) {
            // Responses without data are ignored, leaving both caches untouched. The full AdParam
            // is stored as JSON under the key getParams reads, while the memory map gets only the
            // converted data.
            if (adParam != null && adParam.getData() != null) {
                String response = JSON.toJSON(adParam).toString();
                LogUtils.d(TAG, "[load " + channelName + " channel's " + platform + " ad params success] " + adParam.toString());

                // caching ad params after load success
                ZeusCache.getInstance().saveString("ad_param_" + platform.getValue(), response);

                Map p = AdParamManager.toParamMap(adParam.getData());
                if (paramCache != null && p != null) {
                    paramCache.put(platform, p);
                }
            }
        }

    }

    /**
     * Get default ad params.
     *
     * @param platform ad platform
     * @return default ad params
     */
    private static Map getDefaultParams(AdPlatform platform) {
        // Looks up the platform's getValue() string in the map built by DefaultAdParams. The
        // result is null if init has not run, loading failed or the platform has no entry.
        if (platform != null) {
            Map params = DefaultAdParams.getDefaultParams();
            if (params != null) {
                return (Map) params.get(platform.getValue());
            }
        }

        return null;
    }

    /**
     * Maps AdParam.Param getters to the fixed keys that consumers read, such as adAppId and
     * bannerPosId. Null fields become null values, and a null input gives null so that callers
     * fall back to the next source.
     */
    private static Map toParamMap(AdParam.Param adParam) {
        if (adParam != null) {
            Map paramMap = new HashMap();
            paramMap.put("adSdkVersion", adParam.getPlatVersion());
            paramMap.put("adAppId", adParam.getCpAppId());
            paramMap.put("splashPosId", adParam.getSplashId());
            paramMap.put("splashAdTitle", adParam.getSplashTitle());
            paramMap.put("splashAdDesc", adParam.getSplashDesc());
            paramMap.put("bannerPosId", adParam.getBannerId());
            paramMap.put("interstitialPosId", adParam.getInterstitialId());
            paramMap.put("interstitialVideoPosId", adParam.getInterstitialVideoId());
            paramMap.put("videoPosId", adParam.getVideoId());
            paramMap.put("nativePosId", adParam.getNativeId());
            return paramMap;
        }

        return null;
    }
}
