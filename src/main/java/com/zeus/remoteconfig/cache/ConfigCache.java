/*
 * Stores two remote-config JSON strings in ZeusCache and reads them back for callers. The save
 * methods write the raw string and a shared has-cache flag inside a Runnable posted through
 * ZeusSDK. The load methods read on the calling thread and answer through the given callback.
 * Condition data is decrypted with KeyType.TYPE_A before it is parsed as a ConfigInfo array, while
 * key-value data is parsed as plain JSON into a map. An empty, undecodable or unparsable entry
 * ends in onFailed with code -100.
 */
package com.zeus.remoteconfig.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Cache config local.
 */
public abstract class ConfigCache {

    /**
     * Save remote condition config.
     */
    public static void saveConditionConfig(final String keyValueStr) {
        saveConfig("KEY_REMOTE_CONDITION_CONFIG", keyValueStr);
    }

    /**
     * Save remote key value config
     */
    public static void saveKeyValueConfig(final String keyValueStr) {
        saveConfig("REMOTE_KEY_VALUE_CONFIG", keyValueStr);
    }

    /**
     * Save the config json string.
     */
    private static void saveConfig(final String key, final String value) {
        // Both writes run inside the posted Runnable, so when they land depends on how
        // ZeusSDK.post schedules it, and the flag is written after the string.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ZeusCache.getInstance().saveString(key, value);
                // One flag serves both keys, so it turns true after either save, and hasCache
                // cannot tell which of the two configs was stored.
                ZeusCache.getInstance().saveBoolean("KEY_REMOTE_CONFIG_HAS_CACHE", true);
            }
        });
    }

    /**
     * If has cache.
     */
    public static boolean hasCache() {
        return ZeusCache.getInstance().getBoolean("KEY_REMOTE_CONFIG_HAS_CACHE");
    }

    /**
     * Load remote key value config.
     */
    public static void loadKeyValueConfig(KeyValueCallback keyValueCallback) {
        final String keyValueStr = ZeusCache.getInstance().getString("REMOTE_KEY_VALUE_CONFIG");
        if (!TextUtils.isEmpty(keyValueStr)) {
            try {
                // Parsed as a raw HashMap; a parse error is caught below and ends in the same "No
                // cache." failure as an empty entry.
                HashMap<String, String> keyValueMap = JSON.parseObject(keyValueStr, HashMap.class);
                if (keyValueMap != null) {
                    if (keyValueCallback != null) {
                        keyValueCallback.onSuccess(keyValueMap);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty entry, a null parse result or any caught exception; a null callback
        // makes the whole load a no-op.
        if (keyValueCallback != null) {
            keyValueCallback.onFailed(-100, "No cache.");
        }
    }

    /**
     * Load remote condition config.
     */
    public static void loadConditionConfig(ConditionCallback conditionCallback) {
        final String data = ZeusCache.getInstance().getString("KEY_REMOTE_CONDITION_CONFIG");
        if (!TextUtils.isEmpty(data)) {
            try {
                // The stored string is kept exactly as given to saveConditionConfig and decrypted
                // only here, so it must be something TYPE_A decryption accepts; an empty result
                // also falls through to the failure.
                String content = ZeusSDK.getInstance().decryption(data, KeyType.TYPE_A);
                if (!TextUtils.isEmpty(content)) {
                    List<ConfigInfo> configs = JSON.parseArray(content, ConfigInfo.class);
                    if (configs != null) {
                        if (conditionCallback != null) {
                            conditionCallback.onSuccess(configs);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (conditionCallback != null) {
            conditionCallback.onFailed(-100, "No cache.");
        }
    }
}
