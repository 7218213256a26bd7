/*
 * Drives a sampled rollout of delayed SDK initialisation from a small config holding an event id
 * and a percentage rate. The static config comes from the cache on a dispatcher thread or from the
 * server once per process, and stays null until one of them parses. isDelayInitStart draws at
 * random against the rate and caches a lost draw, so a device that fails once stays out.
 * uploadInitInfo and uploadNotInitInfo each send an InitDelayInfo report until one of that kind
 * succeeds; until a config is loaded, isDelayInitStart returns false and neither report is sent.
 */
package com.zeus.core.impl.initdelay;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.entity.InitDelayConfig;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.thread.ThreadDispatcher;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InitDelayManager {

    private static final String TAG = "com.zeus.core.impl.initdelay.InitDelayManager";

    /**
     * Set only when a response arrives, so failed requests are tried again on later fetchConfig
     * calls, while any response, even an empty or invalid one, stops further fetches.
     */
    private static boolean configLoaded = false;
    private static InitDelayConfig config;

    /**
     * Once true, isDelayInitEnabled returns false on every later call, because the flag lives in
     * the cache rather than in memory.
     */
    public static void saveInitState(boolean initialized) {
        ZeusCache.getInstance().saveBoolean("zeus_init_delay_config_init_state_cache", initialized);
    }

    /**
     * Returns null for empty text, a missing or mistyped "eventId" or "rate" (getString and getInt
     * throw), an empty event id, or a rate outside 0..100. For example, {"eventId":"e1","rate":30}
     * gives a config, and a rate of 101 gives null.
     */
    private static InitDelayConfig parseConfig(String json) {
        InitDelayConfig initDelayConfig = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String eventId = object.getString("eventId");
                int rate = object.getInt("rate");
                if (!TextUtils.isEmpty(eventId) && rate >= 0 && rate <= 100) {
                    initDelayConfig = new InitDelayConfig();
                    initDelayConfig.setEventId(eventId);
                    initDelayConfig.setRate(rate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return initDelayConfig;
    }

    /**
     * A cached value that does not parse leaves the current config as it is.
     */
    public static void loadConfigFromCache() {
        ThreadDispatcher.getInstance().post(new Runnable() {
            public void run() {
                String cachedJson = ZeusCache.getInstance().getString("zeus_init_delay_config_cache");
                if (!TextUtils.isEmpty(cachedJson)) {
                    LogUtils.d(InitDelayManager.TAG, "[load init delay config from cache] " + cachedJson);
                    InitDelayConfig cachedConfig = InitDelayManager.parseConfig(cachedJson);
                    if (cachedConfig != null) {
                        InitDelayManager.config = cachedConfig;
                    }
                }
            }
        });
    }

    public static void fetchConfig() {
        // Skipped when offline or after a response has already been seen.
        if (NetworkUtils.isNetworkConnected(ZeusSDK.getInstance().getContext()) && !configLoaded) {
            LogUtils.d(TAG, "[load init delay config] ");
            ServerApi.loadInitDelayConfig(new RequestCallback() {
                public void onFailed(int code, String msg) {
                    LogUtils.w(InitDelayManager.TAG, "[load init delay config failed] code=" + code + ",msg=" + msg);
                }

                public void onSuccess(String str) {
                    LogUtils.d(InitDelayManager.TAG, "[load init delay config success] " + str);
                    // The cache is written only after a successful parse, so text saved here can
                    // always be parsed again by loadConfigFromCache.
                    InitDelayManager.configLoaded = true;
                    if (!TextUtils.isEmpty(str)) {
                        InitDelayConfig remoteConfig = InitDelayManager.parseConfig(str);
                        if (remoteConfig != null) {
                            InitDelayManager.config = remoteConfig;
                            ZeusCache.getInstance().saveString("zeus_init_delay_config_cache", str);
                        }
                    }
                }
            });
        }
    }

    public static InitDelayConfig getConfig() {
        return config;
    }

    /**
     * The draw is nextInt(100)+1, which lies in 1..100 and passes when it is at most the rate.
     * With a rate of 30, a draw of 30 passes and 31 fails. A rate of 0 never passes and a rate of
     * 100 always does. A pass stores nothing, so the next call draws again.
     */
    public static boolean isDelayInitStart(String eventId) {
        boolean passed;
        if (ZeusCache.getInstance().getBoolean("zeus_init_delay_config_no_support")) {
            return false;
        }
        if (!isDelayInitEnabled() || config == null || !config.getEventId().equals(eventId)) {
            return false;
        }
        LogUtils.d(TAG, "[isDelayInitStartInit] " + config);
        int rate = config.getRate();
        int nextInt = new Random().nextInt(100) + 1;
        LogUtils.d(TAG, "[isDelayInitStartInit] " + nextInt);
        if (nextInt <= rate) {
            passed = true;
        } else {
            passed = false;
        }
        if (passed) {
            return passed;
        }
        // A lost draw is remembered, so every later call returns false at the first check without
        // drawing.
        ZeusCache.getInstance().saveBoolean("zeus_init_delay_config_no_support", true);
        return passed;
    }

    /**
     * Reports initTime 0 with sdkInit false, and stops after one such report has succeeded.
     */
    public static void uploadNotInitInfo(final String sdkAppId, final String sdkAppKey) {
        ZeusSDK.getInstance().post(new Runnable() {
            public void run() {
                if (!ZeusCache.getInstance().getBoolean("zeus_delay_info_upload_cache_false")) {
                    InitDelayManager.uploadInitDelayInfo(0, sdkAppId, sdkAppKey, false);
                }
            }
        });
    }

    public static boolean isDelayInitEnabled() {
        if (ZeusCache.getInstance().getBoolean("zeus_init_delay_config_init_state_cache")) {
            return false;
        }
        return config != null;
    }

    /**
     * The init state is saved as soon as the upload is started, whatever its outcome. The
     * upload-done flag is set only on success, so a failed report is sent again on the next call.
     */
    public static void uploadInitInfo(final String sdkAppId, final String sdkAppKey) {
        ZeusSDK.getInstance().post(new Runnable() {
            public void run() {
                if (!ZeusCache.getInstance().getBoolean("zeus_delay_info_upload_cache_true")) {
                    InitDelayManager.uploadInitDelayInfo(DateUtils.getCurrentTimeMillis() / 1000, sdkAppId, sdkAppKey, true);
                    InitDelayManager.saveInitState(true);
                }
            }
        });
    }

    /**
     * Sends nothing while config is null. Without a context the package name stays unset and is
     * therefore left out of the JSON.
     */
    private static void uploadInitDelayInfo(long initTime, String sdkAppId, String sdkAppKey, final boolean sdkInit) {
        if (config != null) {
            InitDelayInfo initDelayInfo = new InitDelayInfo();
            initDelayInfo.setAppKey(ZeusSDK.getInstance().getAppKey());
            initDelayInfo.setChannel(ZeusSDK.getInstance().getChannelName());
            initDelayInfo.setChannelTag(ZeusSDK.getInstance().getChannelNameTag());
            Context context = ZeusSDK.getInstance().getContext();
            if (context != null) {
                initDelayInfo.setPackageName(context.getPackageName());
            }
            initDelayInfo.setDeviceId(DeviceUtils.getAndroidId(context));
            initDelayInfo.setActivateTime(ZeusSDK.getInstance().getFirstLaunchedTime() / 1000);
            initDelayInfo.setEventId(config.getEventId());
            initDelayInfo.setInitRate(config.getRate());
            initDelayInfo.setInitTime(initTime);
            initDelayInfo.setSdkAppId(sdkAppId);
            initDelayInfo.setSdkAppKey(sdkAppKey);
            initDelayInfo.setSdkInit(sdkInit);
            LogUtils.d(TAG, "[uploadInitDelayInfo] " + initDelayInfo);
            ServerApi.uploadInitDelayInfo(initDelayInfo.toJson(), new RequestCallback() {
                public void onFailed(int code, String msg) {
                    LogUtils.d(InitDelayManager.TAG, "[uploadInitDelayInfo onFailed] code=" + code + ",msg=" + msg);
                }

                public void onSuccess(String str) {
                    LogUtils.d(InitDelayManager.TAG, "[uploadInitDelayInfo onSuccess] " + str);
                    // Key ends in "true" or "false" from sdkInit, matching the checks in uploadInitInfo
                    // and uploadNotInitInfo.
                    ZeusCache.getInstance().saveBoolean("zeus_delay_info_upload_cache_" + sdkInit, true);
                }
            });
        }
    }
}
