/*
 * Copies the key=value pairs from the asset "zeus_ads_plugin_config" into a static map, which
 * getPluginConfig returns as is.
 */
package com.zeus.ads.impl.block;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.utils.FileUtils;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 处理app通过assets\zeus_ads_plugin_config 里面的 key=value 的配置
 * </pre>
 *
 */
public abstract class AdsPluginConfig {

    private static final String TAG = "com.zeus.ads.impl.block.AdsPluginConfig";
    /**
     * Raw map that accumulates across calls; a later load overwrites duplicate keys.
     */
    private static Map configMap = new HashMap<>();

    public static void loadPluginConfig(Context context) {
        LogUtils.i(TAG, "[AdsPluginConfigParamsParse] ");
        Map config = FileUtils.parseAssetsKeyValueConfigFile(context, "zeus_ads_plugin_config");
        if (config != null && config.size() > 0) {
            LogUtils.i(TAG, "[AdsPluginConfigParamsParse] " + config);
            Set entrySet = config.entrySet();
            for (Object o : entrySet) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                // Pairs with an empty key or value are dropped.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    configMap.put(key, value);
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect every other reader.
     */
    public static Map getPluginConfig() {
        return configMap;
    }
}
