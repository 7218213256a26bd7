/*
 * Decides whether an ad platform may show the very first splash in the current channel, before any
 * server config exists. preloadFirstSplashConfig parses an encrypted asset on a ThreadManager
 * thread, but only while the "ads_has_ad_config" flag is unset. It stores the resulting
 * FirstSplashEntry list in a static field. isFirstSplashAllowed takes the first entry for the
 * platform, checks the current channel against it and draws a random number against its weight.
 * Channels containing "serving" are allowed outright, and a missing list denies. A call made
 * before the preload finishes sees null and returns false.
 */
package com.zeus.ads.impl.block;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.impl.thread.ThreadManager;
import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.utils.Base64Utils;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * <pre>
 * 处理首次开屏的广告
 * </pre>
 *
 */
public abstract class FirstSplashAdConfig {

    private static final String TAG = "com.zeus.ads.impl.block.FirstSplashAdConfig";
    /**
     * Raw list of FirstSplashEntry; stays null when the flag is set, the asset is absent or
     * parsing fails.
     */
    private static List firstSplashConfigs;

    public static void preloadFirstSplashConfig() {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Once a server config has been saved, the asset is skipped and every non-serving
                // channel is denied.
                boolean sInit = ZeusCache.getInstance().getBoolean("ads_has_ad_config");
                if (!sInit) {
                    firstSplashConfigs = parseFirstSplashConfig(ZeusSDK.getInstance().getContext(), "zeus_ads_first_splash_ad_config");
                    LogUtils.d(TAG, "[load first splash ad config finish] " + firstSplashConfigs);
                }
            }
        });
    }

    /**
     * 文件：zeus_ads_first_splash_ad_config
     *
     * @param context 上下文
     * @param assetsFileName assets目录下的文件
     * @return 返回 {@link FirstSplashEntry}
     */
    private static List parseFirstSplashConfig(Context context, String assetsFileName) {
        if (context == null || TextUtils.isEmpty(assetsFileName)) {
            return null;
        }

        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        List list = null;
        try {
            // Reads the whole asset into memory in 1 KB chunks before decoding.
            inputStream = context.getAssets().open(assetsFileName);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            byte[] bytes = outputStream.toByteArray();
            String content = new String(bytes, "UTF-8");
            if (TextUtils.isEmpty(content)) {
                return list;
            }
            // The asset text is decrypted with the SDK's TYPE_B key, then Base64-decoded, then
            // parsed as a JSON array; empty text at any step returns null.
            String decoded = ZeusSDK.getInstance().decryption(content, KeyType.TYPE_B);
            byte[] realBytes = Base64Utils.decode(decoded);
            String json = new String(realBytes, "UTF-8");
            if (TextUtils.isEmpty(json)) {
                return list;
            }
            JSONArray jsonArray = JSON.parseArray(json);
            if (jsonArray == null) {
                return list;
            }
            list = new ArrayList();
            for (int i = 0; i < jsonArray.size(); i++) {
                // A non-object element throws and discards the whole list; a missing "value" reads
                // as 0, so that entry always denies.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String adplatform = jsonObject.getString("adplatform");
                String channel = jsonObject.getString("channel");
                int value = jsonObject.getIntValue("value");
                // Elements lacking a platform or channel are dropped, so the later equals calls
                // never see null fields.
                if (!TextUtils.isEmpty(adplatform) && !TextUtils.isEmpty(channel)) {
                    FirstSplashEntry config = new FirstSplashEntry();
                    config.platform = adplatform;
                    config.channel = channel;
                    config.weight = value;
                    list.add(config);
                }
            }
        } catch (Exception e) {
            // Any exception discards partial results, so the list is either complete or null.
            list = null;
            LogUtils.e(TAG, "[load first splash ad config exception] " + e.getMessage());
        } finally {
            IoUtils.close(outputStream);
            IoUtils.close(inputStream);
        }

        return list;
    }

    /**
     * 判断首次开屏是否允许使用该广告平台展示
     *
     * @param type 广告平台
     * @return 返回值，true或者false
     */
    public static boolean isFirstSplashAllowed(AdPlatform type) {
        boolean canShow = false;
        String channel = ZeusSDK.getInstance().getChannelName();
        // A null channel skips this bypass but can still match nothing below, so it ends as a
        // denial.
        if (channel != null && channel.contains("serving")) {
            // 渠道名包含 serving 时直接可以展示
            return true;
        }

        if (firstSplashConfigs == null || type == null) {
            return false;
        }

        // 查找与广告平台匹配的第一条配置
        for (Iterator iterator = firstSplashConfigs.iterator(); iterator.hasNext(); ) {
            FirstSplashEntry config = (FirstSplashEntry) iterator.next();
            String adplatform = type.getValue();
            String value = config.platform;
            if (adplatform.equals(value)) {
                String chan = config.channel;
                int weight = config.weight;

                // A comma list such as "a, b" is split and each part trimmed; the single-channel
                // branch compares without trimming.
                if (chan.contains(",")) {
                    String[] array = chan.split(",");
                    if (array.length > 0) {
                        for (String c : array) {
                            if (c.trim().equals(channel)) {
                                // nextInt(100) yields 0–99, so a weight of 60 allows draws 0–59,
                                // about 60%.
                                int temp = new Random().nextInt(100);
                                canShow = temp < weight;
                                break;
                            }
                        }
                    }
                } else {
                    if (chan.equals(channel)) {
                        int temp = new Random().nextInt(100);
                        canShow = temp < weight;
                        break;
                    }
                }
                // The loop always stops at the first entry for this platform, even if the channel
                // did not match, so later entries for the same platform are never consulted.
                break;
            }
        }
        return canShow;
    }

    /**
     * One parsed asset element; weight is a percentage compared with a 0–99 draw.
     */
    static class FirstSplashEntry {

        String platform;
        String channel;
        int weight;

        @Override
        public String toString() {
            // The preload log prints the list through this method.
            return "Config{" +
                    "adplatform='" + platform + '\'' +
                    ", channel='" + channel + '\'' +
                    ", value=" + weight +
                    '}';
        }
    }
}
