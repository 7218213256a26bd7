/*
 * Loads bundled default ad parameters from an encrypted assets file into a static map keyed by ad
 * channel name. init reads and decodes the file. getDefaultParams then returns that map, or null
 * when init has not run or loading failed.
 */
package com.zeus.ads.impl.params;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.Base64Utils;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Default ad params.
 */
public abstract class DefaultAdParams {

    private static final String TAG = "com.zeus.ads.impl.params.DefaultAdParams";

    private static final String PARAMS_FILE_NAME = "zeus_ads_default_params";

    /**
     * Outer map from an adChannel string to a map of that entry's string fields. Each init call
     * replaces it wholesale.
     */
    private static Map defaultParams;

    /**
     * Init default params.
     *
     * @param context Context
     */
    public static void init(Context context) {
        defaultParams = readParams(context, PARAMS_FILE_NAME);
    }

    /**
     * Get default params.
     *
     * @return default params
     */
    public static Map getDefaultParams() {
        return defaultParams;
    }

    /**
     * Read params from file.
     *
     * @param context  Context
     * @param fileName file name
     * @return params
     */
    private static Map readParams(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            outputStream = new ByteArrayOutputStream();

            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();
            String content = new String(outputStream.toByteArray(), "UTF-8");
            if (TextUtils.isEmpty(content)) {
                LogUtils.e(TAG, "[read file error] " + fileName);
                return null;
            }

            // The file text is decrypted with the SDK's type B key, and the result is
            // Base64-decoded before being read as UTF-8 JSON.
            byte[] decrypt = Base64Utils.decode(ZeusSDK.getInstance().decryption(content, KeyType.TYPE_B));
            String paramsStr = new String(decrypt, "UTF-8");
            if (TextUtils.isEmpty(paramsStr)) {
                return null;
            }
            LogUtils.d(TAG, "[getDefaultAdParams] " + paramsStr);

            // The decoded text is parsed as a JSON array of flat objects, one per ad channel.
            JSONArray params = JSON.parseArray(paramsStr);
            if (params == null) {
                return null;
            }

            Map paramsMap = new HashMap();
            for (int i = 0; i < params.size(); i++) {
                JSONObject jsonObject = params.getJSONObject(i);
                Map param = new HashMap();
                String adChannel = null;
                // Every field, including adChannel itself, is copied as a String. A non-string
                // value throws ClassCastException, which aborts the whole file and returns null.
                for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                    if ("adChannel".equals(entry.getKey())) {
                        adChannel = (String) entry.getValue();
                    }

                    param.put(entry.getKey(), (String) entry.getValue());
                }

                // Entries without adChannel are dropped, and a repeated adChannel keeps the later
                // entry.
                if (!TextUtils.isEmpty(adChannel)) {
                    paramsMap.put(adChannel, param);
                }
            }

            return paramsMap;
        } catch (Exception e) {
            // Any failure, not only a missing file, is logged with this same message and yields
            // null.
            LogUtils.w(TAG, "[file not found] " + fileName);
        } finally {
            IoUtils.close(outputStream);
            IoUtils.close(inputStream);
        }

        return null;
    }

}
