/*
 * Holds the in-memory switch map for the process and answers key and boolean lookups from it. A
 * lazily created singleton keeps configMap. The map is replaced wholesale, either by the cached
 * copy at init or by a remote fetch; when no usable cache exists, init falls back to fetching.
 * Until one of these completes, configMap is null and every lookup reports the key as absent or
 * false.
 */
package com.zeus.switchconfig.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.switchconfig.cache.SwitchCache;
import com.zeus.switchconfig.cache.SwitchConfigCallback;
import com.zeus.switchconfig.remote.SwitchConfigLoader;

import java.util.HashMap;

public class SwitchConfigManager {

    static final String LOG_TAG = "com.zeus.switchconfig.manager.SwitchConfigManager";

    private static SwitchConfigManager instance;

    private static final Object lock = new Object();

    /**
     * Null until a cache load or fetch result arrives; each result replaces the previous map
     * instead of merging into it.
     */
    HashMap<String, String> configMap;

    private SwitchConfigManager() {
    }

    /**
     * Double-checked creation: the outer test skips locking once an instance exists, and the inner
     * test stops two threads that both saw null from each creating one.
     */
    public static SwitchConfigManager getInstance() {
        if (instance == null){
            synchronized (lock){
                if (instance == null){
                    instance = new SwitchConfigManager();
                }
            }
        }
        return instance;
    }

    private void loadConfig(){
        SwitchCache.loadCache(new SwitchConfigCallback() {
            @Override
            public void onSuccess(HashMap<String, String> data) {
                configMap = data;
            }

            @Override
            public void onFailed(int code, String msg) {
                // A missing or unparsable cache triggers an immediate remote fetch.
                fetchRemote();
            }
        });
    }

    public void init(Context activity){
        LogUtils.d(LOG_TAG, "[zeus switch config sdk init] v1.0.0");
        loadConfig();
    }

    public boolean hasKey(String key){
        if(configMap != null && configMap.size() > 0){
            return configMap.containsKey(key);
        }
        return false;
    }

    public boolean getBoolean(String key){
        String value = getValue(key);
        if(!TextUtils.isEmpty(value)) {
            // Missing keys and values rejected by NumberUtils.isBoolean return false;
            // Boolean.parseBoolean then yields true only for "true", ignoring case.
            if (NumberUtils.isBoolean(value)) {
                return Boolean.parseBoolean(value);
            }
        }
        return false;
    }

    /**
     * Returns null both for unknown keys and for keys mapped to an empty string.
     */
    public String getValue(String key){
        if(configMap != null) {
            String value = configMap.get(key);
            if (!TextUtils.isEmpty(value)) {
                LogUtils.d(LOG_TAG, "-------------------------start-------------------------");
                LogUtils.d(LOG_TAG, "[switch config] " + key + "=" + value);
                LogUtils.d(LOG_TAG, "--------------------------end--------------------------");
                return value;
            }
        }
        return null;
    }

    public void fetchRemote(){
        SwitchConfigLoader.fetchSwitchConfig(new SwitchConfigCallback() {
            @Override
            public void onSuccess(HashMap<String, String> data) {
                configMap = data;
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure a non-empty existing map is kept; otherwise an empty map replaces
                // null, so lookups see a loaded but empty config.
                if(configMap != null && configMap.size() > 0){
                }else{
                    configMap = new HashMap<>();
                }
            }
        });
    }
}
