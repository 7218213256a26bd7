/*
 * Reads the analytics params asset once into a shared JSON object and returns one platform's
 * section of it as a string map. loadParams must run before getParams, which returns null until a
 * load has succeeded.
 */
package com.zeus.analytics.impl.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The analytics platforms' params, read once from an asset holding one JSON object per platform
 * name, e.g. {"aliyun":{"project":"..."},"umeng":{"appKey":"..."}}.
 */
public abstract class AnalyticsParamsUtils {

    private static final String TAG = AnalyticsParamsUtils.class.getName();

    private static JSONObject sParams;

    public static void loadParams(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the asset 1024 bytes at a time until read returns -1 at the end of the
            // stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding as UTF-8 only after the whole asset is read keeps a multi-byte character
            // that spans two buffers intact.
            String content = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // An empty asset leaves sParams as it was, which is null on a first load.
            if (!TextUtils.isEmpty(content)) {
                sParams = JSON.parseObject(content);
            }
            LogUtils.d(TAG, "[load analytics params] " + (sParams == null ? null : sParams.keySet()));
        } catch (Exception e) {
            LogUtils.w(TAG, "[load analytics params failed] " + fileName + "," + e);
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * The params of one platform with every value as text, or null when the platform has none.
     */
    public static Map<String, String> getParams(String name) {
        JSONObject params = sParams == null ? null : sParams.getJSONObject(name);
        if (params == null) {
            return null;
        }
        // A fresh map is built on each call, so callers may change it without affecting sParams.
        Map<String, String> map = new HashMap<>();
        for (String key : params.keySet()) {
            // getString turns each value into text, so a number or nested object arrives as a
            // string.
            map.put(key, params.getString(key));
        }
        return map;
    }
}
