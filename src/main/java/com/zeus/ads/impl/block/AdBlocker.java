/*
 * Decides whether ads may be requested or shown, and which ad plugins are eligible for a given ad
 * type. Block flags live in static fields. setBlockAd2 and setBlockAllAd2 change them at once and
 * persist them to ZeusCache on a ThreadManager task, and loadBlockConfig reads them back.
 * getRewardPlatforms and getNormalPlatforms apply the global and per-category blocks first, then
 * filterPlatforms walks the registered plugins, enabling each supporting platform in storage and
 * gating it with canShowAd or canShowRewardAd. It also keeps last-shown times for interstitial
 * cooldowns and rolls a percentage for native-ad substitution.
 */
package com.zeus.ads.impl.block;

import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.impl.plugin.AdPluginManager;
import com.zeus.ads.impl.session.AdSession;
import com.zeus.ads.impl.thread.ThreadManager;
import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 处理广告判断，屏蔽和启用逻辑的工具类
 */
public abstract class AdBlocker {

    private final static String TAG = "com.zeus.ads.impl.block.AdBlocker";

    // 标记是否阻断普通广告的变量
    private static boolean blockNormalAd = false;
    // 标记是否阻断开屏广告的变量
    private static boolean blockSplashAd = false;
    // 标记是否阻断所有广告的变量
    private static boolean blockAllAd = false;
    // 激励视频展示时间记录
    private static long lastRewardTime = 0;
    // 插屏广告展示时间记录
    private static long lastInterstitialTime = 0;

    /**
     * Storage key assigned only by loadBlockConfig; while empty, isNativeAdEnabled treats the
     * native banner percentage as 0 and returns false.
     */
    private static String normalAdKey = "";
    private static String nativeInterstitialKey = "";

    //================================ Block =====================================

    /**
     * 设置广告阻断的方法
     *
     * @param normal 是否阻断非开屏广告
     * @param splash 是否阻断开屏广告
     */
    public static void setBlockAd2(final boolean normal, final boolean splash) {
        LogUtils.d(TAG, "[setBlockAd] " + normal + "," + splash);
        // The fields are updated synchronously, so checks made right after this call see the new
        // values even before the posted persistence task has run.
        blockNormalAd = normal;
        blockSplashAd = splash;
        // Only the cache write is posted to ThreadManager; the final parameters are captured, so
        // the saved values match the ones assigned above.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ZeusCache.getInstance().saveBoolean(
                        "ads_block_normal_ad",
                        normal
                );
                ZeusCache.getInstance().saveBoolean(
                        "ads_block_splash_ad",
                        splash
                );
            }
        });
    }

    /**
     * 设置所有广告的阻断
     */
    public static void setBlockAllAd2(final boolean value) {
        LogUtils.d(TAG, "[setBlockAllAd] " + value);
        // Set before posting, so isBlockAllAd reflects the change immediately.
        blockAllAd = value;
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ZeusCache.getInstance().saveBoolean(
                        "ads_block_all_ad",
                        value
                );
            }
        });
    }

    //=========================== controller ========================

    /**
     * 设置平台开关
     */
    public static void setAdPlatform2(AdPlatform platform) {
        // A null platform is ignored; otherwise its value is written to storage to turn that
        // platform on.
        if (platform != null) {
            ZeusStorageManager.getInstance().setAdPlatform(platform.getValue());
        }
    }

    /**
     * Non-reward gate: false under the global block, when isAdDisabledForUser reports a normal or
     * test block or the pay and new-user rules, or when isAdSwitchOn("show_ad") fails, which also
     * requires an ad SDK to be integrated.
     */
    public static boolean canShowAd() {
        if (isBlockAllAd()) {
            // 全局屏蔽，包括原生广告
            LogUtils.e(TAG, "[setBlockAllAd(true)，已关闭全部广告] ");
            return false;
        }
        return !isAdDisabledForUser() && isAdSwitchOn("show_ad");
    }


    /**
     * 获取广告平台
     *
     * @param adType 广告类型
     * @return 广告平台列表
     */
    public static List getRewardPlatforms(AdType adType) {
        // Every "nothing available" outcome returns null rather than an empty list, so callers
        // must null-check.
        if (isBlockAllAd()) {
            // 全局屏蔽，包括原生广告
            LogUtils.e(TAG, "[setBlockAllAd(true)，已关闭全部广告] ");
            return null;
        }

        // 获取对应类型广告平台
        if (adType == AdType.SPLASH && isSplashBlocked()) {
            LogUtils.e(TAG, "[setBlockAd(true)，已关闭开屏广告] ");
            return null;
        } else {
            return filterPlatforms(true, adType);
        }
    }

    /**
     * 检查是否可以显示奖励视频广告
     *
     * @return 是否可以显示
     */
    public static boolean canShowRewardAd() {
        // Unlike canShowAd, this skips isAdDisabledForUser, so it stays true after pay-to-remove,
        // during the new-user window, under the normal block and in test mode.
        if (isBlockAllAd()) {
            LogUtils.e(TAG, "[setBlockAllAd(true)，已关闭全部广告] ");
            return false;
        }
        return isAdSwitchOn("show_ad");
    }

    public static List getNormalPlatforms(AdType adType) {
        if (isBlockAllAd()) {
            // 全局屏蔽，包括原生广告
            LogUtils.e(TAG, "[setBlockAllAd(true)，已关闭全部广告] ");
            return null;
        }

        // A normal block or test mode returns null before any plugin is read. There is no separate
        // splash check here, so a SPLASH request through this path follows the normal block, not
        // blockSplashAd.
        if (isBlockedOrTest()) {
            LogUtils.e(TAG, "[setBlockAd(true)，已关闭普通类型的广告] ");
            return null;
        }

        return filterPlatforms(false, adType);
    }

    /**
     * 检查广告是否允许显示
     *
     * @param adSwitchType 广告开关
     * @return 是否可以显示广告
     */
    private static boolean isAdSwitchOn(String adSwitchType) {
        // An empty key always yields false.
        if (TextUtils.isEmpty(adSwitchType)) {
            return false;
        }
        LogUtils.d(TAG, "[获取广告开关key配置] " + adSwitchType);
        // Both conditions must hold: an ad SDK is integrated and the stored switch is not false. A
        // missing key counts as on, so with the SDK present and no key stored the result is true,
        // while a stored false gives false either way.
        boolean isAddAd = ZeusSDK.getInstance().isAddAd() || ZeusSDK.getInstance().isAddHermesAd();
        boolean isADSwitchOn = true;
        if (ZeusStorageManager.getInstance().containsKey(adSwitchType)) {
            isADSwitchOn = ZeusStorageManager.getInstance().getBoolean(adSwitchType);
            if (!isADSwitchOn) {
                LogUtils.e(TAG, "[广告开关key配置结果为false] " + adSwitchType);
            }
        } else {
            // 默认都显示
            LogUtils.i(TAG, "[未找到广告开关key配置，默认返回true] " + adSwitchType);
        }
        return isAddAd && isADSwitchOn;
    }

    /**
     * 过滤出可用的广告平台列表
     *
     * @param isReward 是否需要是激励广告平台
     * @param adType   广告类型
     * @return 过滤后的广告平台列表
     */
    private static List filterPlatforms(boolean isReward, AdType adType) {
        Map<AdPlatform, IAdPlugin> plugins = AdPluginManager.getInstance().getPlugins();
        // A null or empty plugin map returns null at once.
        if (plugins == null || plugins.isEmpty()) {
            LogUtils.e(TAG, "[未找到任何的广告插件，请检查打包是否勾选了广告插件] ");
            return null;
        }
        List<IAdPlugin> platforms = new ArrayList<>();
        for (Map.Entry<AdPlatform, IAdPlugin> entry : plugins.entrySet()) {
            AdPlatform adPlatform = entry.getKey();
            IAdPlugin adPlugin = entry.getValue();
            if (adPlugin == null) {
                continue;
            }
            // 检查平台是否支持该广告类型
            if (!adPlugin.isSupport(adType) && !(adType == AdType.FULLSCREEN_VIDEO && adPlugin.isSupport(AdType.INTERSTITIAL))) {
                LogUtils.e(TAG, "[广告平台" + adPlatform + "不支持此广告类型] " + adType);
                continue;
            }
            // 设置平台开关
            setAdPlatform2(adPlatform);

            // 处理首次开屏广告
            if (adType == AdType.SPLASH && !AdSceneConfigManager.hasAdConfig()) {
                if (FirstSplashAdConfig.isFirstSplashAllowed(adPlatform)) {
                    platforms.add(adPlugin);
                    continue;  // 首次开屏且开关开启，可直接展示
                }
            }
            // 检查广告展示条件
            boolean canShow = !isReward ? canShowAd() : canShowRewardAd();
            if (canShow) {
                platforms.add(adPlugin);
            }
        }
        // An empty result becomes null, matching the no-plugin case.
        if (platforms.isEmpty()) {
            LogUtils.w(TAG, "[未找到可用的广告平台] ");
            return null;
        }
        return platforms;
    }

    //=================== 显示广告判断区域 ===================

    /**
     * 检查当前用户是否不可展示广告。
     */
    private static boolean isAdDisabledForUser() {
        // 检查是否阻断普通广告
        if (isBlockedOrTest()) {
            LogUtils.e(TAG, "[setBlockAd(true)，已关闭普通类型的广告] ");
            return true;
        }

        // ads_is_no_ad is sticky: once saved as true, later calls skip the pay and duration rules
        // and go straight to the else branch.
        boolean isNoAd = ZeusCache.getInstance().getBoolean("ads_is_no_ad");
        if (!isNoAd) {
            // 付费去广告的金额，付费达到此金额后不再展示广告
            float noAddPayAmount = getShowAdPay();
            float payAmount = AdSession.getInstance().getPayAmount2();
            // Example: threshold 6.0 and 600 in the SDK pay amount, which getPayAmount2 turns into
            // 6.0, gives 6.0 >= 6.0, so the flag is saved and ads stay off from then on. A
            // threshold of 0 or less disables the rule.
            if (noAddPayAmount > 0 && payAmount >= noAddPayAmount) {
                ZeusCache.getInstance().saveBoolean("ads_is_no_ad", true);
                LogUtils.e(TAG, "[此用户已付费去广告] " + noAddPayAmount);
                return true;
            }
            // 是否需要新增用户，一定时间(分钟)内不可以展示广告
            int showAdDuration = getShowAdDuration();
            // Play time in ms is floored to whole minutes. With show_ad_duration 5, 299,999 ms
            // gives 4 and blocks ads; 300,000 gives 5 and allows them. A duration of 0 or less
            // disables the rule.
            int gameDuration = (int) (ZeusSDK.getInstance().getPlayDuration() / 1000 / 60);
            if (showAdDuration > 0 && gameDuration < showAdDuration) {
                LogUtils.e(TAG, "[新增一定时间(分钟)内不可以展示广告] " + showAdDuration);
                return true;
            }
            return false;
        } else {
            LogUtils.e(TAG, "[此用户已付费去广告] ");
            return true;
        }
    }

    /**
     * 是否屏蔽全部广告
     */
    public static boolean isBlockAllAd() {
        return blockAllAd;
    }

    /**
     * 是否屏蔽开屏广告
     */
    public static boolean isSplashBlocked() {
        // Test mode also counts as a splash block.
        return blockAllAd || blockSplashAd || isTestMode();
    }

    private static boolean isBlockedOrTest() {
        // The all-ad flag and test mode both count as a normal block.
        return blockAllAd || blockNormalAd || isTestMode(); // 检查是否阻断普通广告
    }

    public static boolean isTestMode() {
        // Either the core cache flag or the ads storage flag turns test mode on.
        return ZeusCache.getInstance().getBoolean("core_test_mode") || ZeusStorageManager.getInstance().getBoolean(
                "ads_test_mode");
    }


    /**
     * 默认开启所有广告插件
     */
    public static void enablePlatforms() {
        // Without plugins nothing is written.
        Map<AdPlatform, IAdPlugin> plugins = AdPluginManager.getInstance().getPlugins();
        if (plugins == null || plugins.isEmpty()) {
            return;
        }
        // 打开所有广告插件
        for (Map.Entry<AdPlatform, IAdPlugin> entry : plugins.entrySet()) {
            // Unlike filterPlatforms, every registered platform is enabled here, whatever ad types
            // it supports.
            setAdPlatform2(entry.getKey());
        }
    }

    /**
     * 新增用户广告一定时间(分钟)内不可以展示广告
     */
    public static int getShowAdDuration() {
        // Minutes of play before ads may show, compared in isAdDisabledForUser; 0 or less turns
        // the rule off.
        return ZeusStorageManager.getInstance().getInt("show_ad_duration");
    }

    /**
     * 付费去广告
     */
    public static float getShowAdPay() {
        // Pay threshold in the same unit as AdSession.getPayAmount2, the SDK pay amount divided by
        // 100; 0 or less turns the rule off.
        return ZeusStorageManager.getInstance().getFloat("show_ad_pay");
    }

    public static void loadBlockConfig() {
        // Until this runs the flags hold their false defaults, so blocks persisted earlier are not
        // applied.
        blockNormalAd = ZeusCache.getInstance().getBoolean("ads_block_normal_ad");
        blockSplashAd = ZeusCache.getInstance().getBoolean("ads_block_splash_ad");
        blockAllAd = ZeusCache.getInstance().getBoolean("ads_block_all_ad");
        LogUtils.d(TAG, "[isBlockAd] " + blockNormalAd + "," + blockSplashAd + "," + blockAllAd);

        // 解密原生广告比例配置的key
        try {
            // The results serve only as storage keys for isNativeAdEnabled. If decryption throws,
            // the exception is dropped and the keys keep what they already held, empty at first,
            // so the matching native type always returns false.
            normalAdKey = ZeusSDK.getInstance().decryption("E4407FE159B40D558B96BDB0C7283EE0", KeyType.TYPE_C);
            nativeInterstitialKey = ZeusSDK.getInstance().decryption("590DEFA19382DC62F2B8D08938CAAA66C54BEF600794DAE79FBA21203C94CA84", KeyType.TYPE_C);

            LogUtils.d(TAG, "[key] " + normalAdKey);
            LogUtils.d(TAG, "[key] " + nativeInterstitialKey);
        } catch (Exception e) {
        }
    }

    /**
     * 判断插屏广告是否处于冷却时间
     */
    public static boolean checkCooldown() {
        int interstitialCoolTime = ZeusStorageManager.getInstance().getInt("cd_ins_ins");
        // The cooldown is in seconds and elapsed time is floored to whole seconds. With cd_ins_ins
        // 30, a gap of 29.9 s gives 29 < 30 and returns false, while 30.0 s passes. A cooldown of
        // 0 or less, or no recorded show, skips the rule.
        if (interstitialCoolTime > 0 && lastInterstitialTime > 0 && ((System.currentTimeMillis() - lastInterstitialTime) / 1000) < interstitialCoolTime) {
            LogUtils.e(TAG, "[插屏-->插屏广告冷却时间中，请稍后重试（单位：秒）] " + interstitialCoolTime);
            return false;
        }
        int rewardInterstitialCoolTime = ZeusStorageManager.getInstance().getInt("cd_rv_ins");
        // Same arithmetic keyed on the last reward show, so a reward video holds off interstitials
        // for cd_rv_ins seconds.
        if (rewardInterstitialCoolTime > 0 && lastRewardTime > 0 && ((System.currentTimeMillis() - lastRewardTime) / 1000) < rewardInterstitialCoolTime) {
            LogUtils.e(TAG, "[视频-->插屏广告冷却时间中，请稍后重试（单位：秒）] " + rewardInterstitialCoolTime);
            return false;
        }
        return true;
    }

    /**
     * 记录插屏广告展示时间
     */
    public static void recordInterstitialTime() {
        // Sets the timestamp read by the first cooldown rule in checkCooldown.
        lastInterstitialTime = System.currentTimeMillis();
    }

    /**
     * 记录激励视频广告展示时间
     */
    public static void recordRewardTime() {
        // Sets the timestamp read by the second cooldown rule in checkCooldown.
        lastRewardTime = System.currentTimeMillis();
    }

    /**
     * 获取是否启用原生广告的策略实现。
     *
     * @param type 广告类型。
     * @return 如果符合策略返回 true，否则返回 false。
     */
    public static boolean isNativeAdEnabled(AdType type) {
        // Types other than the two native ones keep 0, so they always return false.
        int strategyPercentage = 0;

        if (type == AdType.NATIVE_BANNER && !TextUtils.isEmpty(normalAdKey)) {
            strategyPercentage = ZeusStorageManager.getInstance().getInt(normalAdKey); // 获取原生横幅广告替换占比
        } else if (type == AdType.NATIVE_INTERSTITIAL && !TextUtils.isEmpty(nativeInterstitialKey)) {
            strategyPercentage = ZeusStorageManager.getInstance().getInt(nativeInterstitialKey); // 获取原生插屏广告比例
        }

        // nextInt(100)+1 ranges from 1 to 100, so a percentage p passes with probability p/100.
        // With 30, rolls 1 to 30 pass; 100 or more always passes, and 0 or less never does.
        boolean value = strategyPercentage > 0 && (new Random().nextInt(100) + 1) <= strategyPercentage;
        LogUtils.d(TAG, "[" + type + "广告类型是否支持使用原生广告] " + value);
        return value;
    }
}
