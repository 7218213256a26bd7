package com.zeus.core.impl.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.crypto.ZeusStringCrypto;
import com.zeus.core.impl.store.KeyValueStore;
import com.zeus.log.api.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's key-value cache: values are kept in memory and written through to the SQLite store
 * (CacheKeyValueStore, zeus_core_cache.db), so they survive a restart. Every value is stored as a
 * string; a missing or unreadable value reads as null, false or 0.
 */
public class ZeusCache {
    private static final String TAG = "com.zeus.core.impl.cache.ZeusCache";

    /**
     * ConcurrentHashMap refuses null keys and values. The empty-key and empty-value checks keep
     * nulls out of it.
     */
    private final Map<String, String> memory = new ConcurrentHashMap<>();
    private final KeyValueStore store = new CacheKeyValueStore();

    private ZeusCache() {
    }

    public static ZeusCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        // Must run before the first read or write reaches the store.
        store.init(context);
    }

    /**
     * Empties the memory copy and closes the store; the values stay on disk.
     */
    public void destroy() {
        memory.clear();
        store.destroy();
    }

    public void saveString(String key, String value) {
        // An empty key is ignored here, as it is in every getter and in delete.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The store keeps no empty values, so an empty value removes the key.
        if (TextUtils.isEmpty(value)) {
            delete(key);
            return;
        }
        memory.put(key, value);
        store.putString(key, value);
    }

    public String getString(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = memory.get(key);
        // A memory miss falls through to the store, and a value found there is cached. An absent
        // key goes to the store on every call.
        if (value == null) {
            value = store.getString(key);
            if (value != null) {
                memory.put(key, value);
            }
        }
        return value;
    }

    public void delete(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        memory.remove(key);
        store.removeString(key);
    }

    public void saveBoolean(String key, boolean value) {
        saveString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true. A missing value (null) reads as false.
        return Boolean.parseBoolean(getString(key));
    }

    public void saveInt(String key, int value) {
        saveString(key, String.valueOf(value));
    }

    public int getInt(String key) {
        String value = getString(key);
        try {
            // Example: "12" reads 12. "12.5" and "abc" both read 0.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void saveLong(String key, long value) {
        saveString(key, String.valueOf(value));
    }

    public long getLong(String key) {
        String value = getString(key);
        try {
            // Values written by saveInt read back here too, since both are stored as decimal text.
            return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void saveFloat(String key, float value) {
        saveString(key, String.valueOf(value));
    }

    public float getFloat(String key) {
        String value = getString(key);
        try {
            return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Stored as JSON; read back with getObject and the same class.
     */
    public void saveObject(String key, Object value) {
        // A null value deletes the key, because saveString treats it like an empty value.
        saveString(key, value == null ? null : JSON.toJSONString(value));
    }

    public Object getObject(String key, Class<?> clazz) {
        String value = getString(key);
        if (TextUtils.isEmpty(value) || clazz == null) {
            return null;
        }
        try {
            // The class must match the one saved. A value that fails to parse as it yields null.
            return JSON.parseObject(value, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "[parse cache object error] " + key, e);
            return null;
        }
    }

    /**
     * Encrypted with the key slot 2 of ZeusStringCrypto into the store's encryption table; not
     * kept in memory.
     */
    public void saveStringEncryption(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            store.removeSecureString(key);
            return;
        }
        store.putSecureString(key, ZeusStringCrypto.encryptKey2(value));
    }

    public String getStringEncryption(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = store.getSecureString(key);
        // An empty or absent stored value reads as null without being decrypted. Each read
        // decrypts again from the store.
        return TextUtils.isEmpty(value) ? null : ZeusStringCrypto.decryptKey2(value);
    }

    private abstract static class InstanceHolder {
        static final ZeusCache INSTANCE = new ZeusCache();
    }
}
