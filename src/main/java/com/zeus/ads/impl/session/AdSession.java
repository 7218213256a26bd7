/*
 * Process-wide singleton that holds the ad layer's application context and a weak Activity
 * reference, and forwards block settings to AdBlocker and reward-button events to
 * ZeusAdsAnalytics. init stores the context and activity, enables every registered ad platform,
 * then runs the dependency check. shouldShowAdTip combines SDK integration, the pay-to-remove rule
 * with the same ads_is_no_ad cache flag that AdBlocker uses, and AdBlocker.canShowAd.
 */
package com.zeus.ads.impl.session;

import android.app.Activity;
import android.content.Context;

import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.block.AdBlocker;
import com.zeus.ads.impl.helper.DependencyChecker;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 广告会话管理类
 * <p>
 * 管理广告的生命周期和会话状态
 */
public class AdSession {

    private static final String TAG = "com.zeus.ads.impl.session.AdSession";

    private static final Object LOCK = new Object();
    private static AdSession instance;

    /**
     * Held weakly so the session does not keep an Activity alive; getActivity returns null once it
     * is collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Stores the application context, which outlives the activity passed to init.
     */
    private Context context;

    private AdSession() {

    }


    public static AdSession getInstance() {
        // Lazily created under LOCK; the inner null check stops two threads that both pass the
        // outer check from creating two instances.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AdSession();
                }
            }
        }
        return instance;
    }

    /**
     * 广告sdk初始化
     *
     * @param activity context
     */
    public void init(Activity activity) {
        LogUtils.d(TAG, "[int] " + activity);
        // A null activity leaves the context and activity reference unset, but platform enabling
        // and the dependency check still run.
        if (activity != null) {
            setContext(activity.getApplicationContext());
            activityRef = new WeakReference<>(activity);
        }

        // 开启平台广告
        AdBlocker.enablePlatforms();

        DependencyChecker.checkDependencies(activity);
    }

    public Context getContext() {
        return context;
    }

    public float getNoAdAmount() {
        float amount = AdBlocker.getShowAdPay();
        LogUtils.d(TAG, "[no ad amount] " + amount);
        return amount;
    }

    public float getPayAmount2() {
        // The SDK pay amount is divided by 100, so 650 becomes 6.5, the unit compared with the
        // show_ad_pay threshold.
        float amount = ((float) ZeusSDK.getInstance().getPayAmount()) / 100f;// 总充值金额(元)
        LogUtils.d(TAG, "[pay amount] " + amount);
        return amount;
    }

    public int getAdErrorCode() {
        return 40006;
    }

    /**
     * @return 广告sdk的SDK版本
     */
    public String getVersion() {
        return "v4.0.6";
    }

    /**
     * @return 是否集成广告接口
     */
    public boolean isIncludeAd() {
        // 是否添加了广告SDK
        boolean isAddAd = ZeusSDK.getInstance().isAddAd() || ZeusSDK.getInstance().isAddHermesAd();
        LogUtils.d(TAG, "[isIncludeAd] " + isAddAd);
        return isAddAd;
    }

    /**
     * 判断是否可以显示广告提示
     *
     * @return true：表示可以显示广告提示，false：表示不显示广告提示
     */
    public boolean shouldShowAdTip() {
        boolean show = false;
        if (isIncludeAd()) {
            // 是否不需要广告
            boolean isNoAd = ZeusCache.getInstance().getBoolean("ads_is_no_ad");
            // 付费去广告的金额，付费达到此金额后不再展示广告
            float noAddPayAmount = getNoAdAmount();
            if (!isNoAd) {
                // Reaching the threshold saves the sticky no-ad flag and leaves show false;
                // otherwise canShowAd decides, which repeats the pay rule and adds the block,
                // new-user and switch checks.
                if (noAddPayAmount > 0 && getPayAmount2() >= noAddPayAmount) {
                    ZeusCache.getInstance().saveBoolean("ads_is_no_ad", true);
                    LogUtils.d(TAG, "[pay amount] >= " + noAddPayAmount);
                } else {
                    if (AdBlocker.canShowAd()) {
                        show = true;
                    }
                }
            } else {
                LogUtils.d(TAG, "[pay amount] >= " + noAddPayAmount);
            }
        }
        LogUtils.d(TAG, "[showAdTip] " + show);
        return show;
    }

    /**
     * 上报激励视频按钮事件
     */
    public void showRewardButton(String scene) {
        ZeusAdsAnalytics.showRewardAdButton(scene);
    }

    /**
     * 点击激励视频按钮
     */
    public void clickRewardButton(String scene) {
        ZeusAdsAnalytics.clickRewardAdButton(scene);
    }

    /**
     * 获得激励视频奖励后调用，统计用途
     */
    public void reportRewardComplete(String scene) {
        ZeusAdsAnalytics.reportAdRewardComplete(scene);
    }

    /**
     * 设置是否屏蔽全部广告
     *
     * @param block 是否屏蔽
     */
    public void setBlockAllAd(boolean block) {
        AdBlocker.setBlockAllAd2(block);
    }

    /**
     * 设置阻断广告
     *
     * @param blockNormalAd 是否阻断普通广告（插屏、banner）
     * @param blockSplash   是否阻断开屏广告
     */
    public void setBlockAdFlags(boolean blockNormalAd, boolean blockSplash) {
        AdBlocker.setBlockAd2(blockNormalAd, blockSplash);
    }

    /**
     * 设置阻断普通广告
     *
     * @param blockNormalAd 是否阻断普通广告（插屏、banner）
     */
    public void setBlockNormalAd(boolean blockNormalAd) {
        // This always passes false for splash, so it also clears any splash block set earlier.
        setBlockAdFlags(blockNormalAd, false);
    }


    /**
     * @return 获得Activity
     */
    public Activity getActivity() {
        Activity activity = null;
        // Null before init with a non-null activity, or after the activity has been collected.
        if (activityRef != null) {
            activity = activityRef.get();
        }
        return activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
