/*
 * Persists the last successful switch-config response in ZeusCache and replays it at startup. The
 * raw JSON is stored under one key and a presence flag under another. saveCache writes both
 * through a SwitchCacheWriter posted to the SDK, while loadCache and hasCache read them directly.
 */
package com.zeus.switchconfig.cache;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.switchconfig.remote.SwitchConfigLoader;

import java.util.HashMap;

public class SwitchCache {

    //开关本地缓存名称
    static final String KEY_SWITCH_CONFIG = "KEY_SWITCH_CONFIG";
    //是否存在开关缓存
    static final String KEY_SWITCH_CONFIG_HAS_CACHE = "KEY_SWITCH_CONFIG_HAS_CACHE";

    /**
     * 加载缓存
     */
    public static void loadCache(SwitchConfigCallback callback){
        // Nothing stored, a parse that returns null and a parse exception all fall through to
        // onFailed with code -101.
        String cacheConfig = ZeusCache.getInstance().getString(KEY_SWITCH_CONFIG);
        if(!TextUtils.isEmpty(cacheConfig)) {
            try {
                HashMap<String, String> switchConfig = SwitchConfigLoader.parseSwitchConfig(cacheConfig);
                if (switchConfig != null) {
                    if (callback != null) {
                        callback.onSuccess(switchConfig);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(callback != null){
            callback.onFailed(-101, "No cache.");
        }
    }

    /**
     * 保存到缓存
     */
    public static void saveCache(String json){
        // The write is handed to ZeusSDK.post as a SwitchCacheWriter rather than done inline.
        ZeusSDK.getInstance().post(new SwitchCacheWriter(json));
    }

    /**
     * 是否存在缓存
     */
    public static boolean hasCache(){
        // The flag becomes true only after a writer has run; nothing in this class clears it.
        return ZeusCache.getInstance().getBoolean(KEY_SWITCH_CONFIG_HAS_CACHE);
    }
}
