/*
 * Holds one process-wide map of default settings read from the asset file "zeus_default_config"
 * and returns them as typed values. loadDefaultConfig fills the map in a task posted to the SDK,
 * so a getter called before that task runs finds no map and returns its fallback. Each getter goes
 * through hasKey and then converts the stored string. A missing key, a null value or text that
 * NumberUtils rejects gives an empty array, zero, false or null rather than an error.
 */
package com.zeus.core.impl.config3;

import android.content.Context;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.FileUtils;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

import java.util.Map;

public class DefaultConfig {
    private static final String TAG = "com.zeus.core.impl.config3.DefaultConfig";
    private static DefaultConfig instance = null;
    private static final Object lock = new Object();

    /**
     * Stays null until the posted load task runs; hasKey reads null as "nothing loaded yet".
     */
    private Map values;

    private DefaultConfig() {
    }

    public static DefaultConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DefaultConfig();
                }
            }
        }
        return instance;
    }

    public byte[] getBytes(String name) {
        // Starts as an empty array so callers never get null; the text is encoded with the
        // platform default charset.
        byte[] result = new byte[0];
        if (hasKey(name)) {
            String value = (String) values.get(name);
            if (value != null) {
                result = value.getBytes();
            }
        }
        return result;
    }

    public float getFloat(String name) {
        float result = 0f;
        if (hasKey(name)) {
            String value = (String) values.get(name);
            if (value != null && NumberUtils.isFloat(value)) {
                result = Float.parseFloat(value);
            }
        }
        return result;
    }

    public int getInt(String name) {
        int result = 0;
        if (hasKey(name)) {
            String value = (String) values.get(name);
            // Only text that NumberUtils.isNumber accepts reaches Integer.parseInt, so "42" gives
            // 42 while "abc" leaves 0.
            if (value != null && NumberUtils.isNumber(value)) {
                result = Integer.parseInt(value);
            }
        }
        return result;
    }

    public long getLong(String name) {
        long result = 0;
        if (hasKey(name)) {
            String value = (String) values.get(name);
            if (value != null && NumberUtils.isNumber(value)) {
                result = Long.parseLong(value);
            }
        }
        return result;
    }

    public String getString(String name) {
        if (hasKey(name)) {
            return (String) values.get(name);
        }
        return null;
    }

    public void loadDefaultConfig(final Context context) {
        LogUtils.d(TAG, "[zeus default config init] ");
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole map in one assignment, so loading again swaps in a new map
                // rather than merging into the old one.
                values = FileUtils.parseAssetsKeyValueConfigFile(context, "zeus_default_config");
            }
        });
    }

    private boolean hasKey(String name) {
        if (values != null) {
            if (values.containsKey(name)) {
                return true;
            } else {
                LogUtils.w(TAG, "[containsKey] not found default config key:" + name);
                return false;
            }
        }
        LogUtils.w(TAG, "[containsKey] not found default config:" + name);
        return false;
    }

    public boolean getBoolean(String name) {
        if (hasKey(name)) {
            String value = (String) values.get(name);
            // "true" gives true, but a missing key and a rejected string both give false, so the
            // result cannot tell them apart.
            if (value != null && NumberUtils.isBoolean(value)) {
                return Boolean.parseBoolean(value);
            }
        }
        return false;
    }

    public void release() {

    }
}
