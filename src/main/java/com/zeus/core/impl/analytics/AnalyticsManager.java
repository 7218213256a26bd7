/*
 * Central analytics hub for the SDK. A lazily created singleton keeps local counters in a store
 * (statsStore) and passes each event to every registered IAnalyticsService. init must run first:
 * it opens the store, collects the analytics services from ServiceManager, starts the payment
 * recheck timer and records the launch. Until then statsStore is null and the level, user and
 * counter updates do nothing. Most event methods do a cheap argument check and then defer the
 * store update and broadcast through ZeusSDK.post. Channel-reported payments are checked with the
 * server through PayCheckTask; failed checks are queued in the store and rechecked by a Timer
 * every 30 seconds.
 */
package com.zeus.core.impl.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.analytics.impl.core.utils.AnalyticsParamsUtils;
import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.AnalyticsInfo;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.device.TestDeviceHelper;
import com.zeus.core.impl.initdelay.InitDelayManager;
import com.zeus.core.impl.model2.EveryDayInfo;
import com.zeus.core.impl.model2.LevelInfo;
import com.zeus.core.impl.model2.PayEvent2;
import com.zeus.core.impl.model2.UserInfo2;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.storage.AnalyticsCacheManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.apk.ApkInfo;
import com.zeus.core.impl.apk.TraceSessionImpl;
import com.zeus.core.impl.user.UserSourceManager;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.StringUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton; every field below lives as long as the instance returned by getInstance.
 */
public class AnalyticsManager {

    private static final String TAG = "com.zeus.core.impl.analytics.AnalyticsManager";
    /**
     * Monitor used only by getInstance for its second, locked null check.
     */
    private static final Object lock = new Object();
    private static AnalyticsManager instance;
    /**
     * Overwritten on every init call, including a repeated one. loadCustomEventConfig uses it for
     * its network check.
     */
    private Context context;
    /**
     * Becomes true once the first init has finished its setup. Later init calls only refresh
     * context and the delay config, then log a warning.
     */
    private boolean initialized;
    /**
     * Broadcast targets, filled by init with ALIYUN services at the front. The list object is
     * never replaced, only cleared and refilled in init.
     */
    private List<IAnalyticsService> analyticsServices = new ArrayList<>();
    /**
     * Supplies the trace id, the value of getApkMd5, to getAnalyticsInfo. That id is an empty
     * string before init.
     */
    private ApkInfo traceSession;
    /**
     * Local store holding the latest UserInfo2 row, per-day EveryDayInfo rows keyed by a date
     * string, LevelInfo rows keyed by level id, and queued PayEvent2 records. It is null until
     * init opens it.
     */
    private AnalyticsCacheManager statsStore;
    /**
     * Written by recordLaunch and handed to sendLaunchEvent. It is true only when the stored
     * version code is lower than the current one.
     */
    private boolean appUpgraded;
    /**
     * Lifetime launch total from the last recordLaunch run. It stays 1 when the store is missing
     * or the user row is new.
     */
    private int launchCount;
    /**
     * Timer and task behind the payment recheck loop. startPayCheckTimer replaces both and
     * stopPayCheckTimer nulls both.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Event ids and * patterns allowed for ALIYUN services. While it is null, because no config
     * has loaded yet, every custom event goes to every service.
     */
    private List customEventConfig;
    /**
     * Set by the first successful config response, even an empty one, after which
     * loadCustomEventConfig stops requesting.
     */
    private boolean customConfigLoaded;
    /**
     * Sum of the positive durations passed to addPlayDuration while the store exists. It is kept
     * only in memory; the stored lifetime total lives on the user row.
     */
    private long playDuration;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private AnalyticsManager() {

    }

    /**
     * Adds one to the lifetime ad-show count on the latest user row, or creates that row with a
     * count of 1 if none exists. It is called from onAdEvent's posted runnable.
     */
    private void countAdShow() {
        if (statsStore != null) {
            UserInfo2 userInfo = statsStore.getLatestUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo2();
                userInfo.setTotalShowAdCount(1);
                statsStore.insertUserInfo(userInfo);
            } else {
                int showAds = userInfo.getTotalShowAdCount();
                userInfo.setTotalShowAdCount(showAds + 1);
                statsStore.updateUserInfo(userInfo);
            }
        }
    }

    /**
     * Same as countAdShow but for rewarded ads. It also bumps today's rewarded-show count in the
     * EveryDayInfo row keyed by the current date string.
     */
    private void countRewardAdShow() {
        if (statsStore != null) {
            UserInfo2 userInfo = statsStore.getLatestUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo2();
                userInfo.setTotalShowRewardAdCount(1);
                statsStore.insertUserInfo(userInfo);
            } else {
                int rewardAdCount = userInfo.getTotalShowRewardAdCount();
                userInfo.setTotalShowRewardAdCount(rewardAdCount + 1);
                statsStore.updateUserInfo(userInfo);
            }
            // If DateUtils yields an empty day key, the daily count is skipped, although the
            // lifetime count above has already been saved.
            String dateStr = DateUtils.getDateStringOfYearMonthDay(DateUtils.getCurrentTimeMillis());
            if (!TextUtils.isEmpty(dateStr)) {
                EveryDayInfo everyDayInfo = statsStore.getEverydayInfo(dateStr);
                if (everyDayInfo == null) {
                    everyDayInfo = new EveryDayInfo();
                    everyDayInfo.setDate(dateStr);
                    everyDayInfo.setShowRewardAdCount(1);
                    statsStore.insertEverydayInfo(everyDayInfo);
                } else {
                    int showRewardAdCount = everyDayInfo.getShowRewardAdCount();
                    everyDayInfo.setShowRewardAdCount(showRewardAdCount + 1);
                    statsStore.updateEverydayInfo(everyDayInfo);
                }
            }
        }
    }

    /**
     * Double-checked lazy creation. The outer check avoids locking after the first call, and the
     * inner one stops two racing threads from each building an instance.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stops the payment recheck timer and closes the store. initialized and statsStore keep their
     * values, so a later init call takes the already-initialized branch.
     */
    public void release() {
        stopPayCheckTimer();
        if (statsStore != null) {
            statsStore.close();
        }
    }

    /**
     * 关卡开始事件
     *
     * @param levelId
     */
    public void startLevel(final String levelId, final String scene) {
        // An empty level id is rejected and logged before posting. The scene may be empty or null.
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (statsStore != null) {
                        LevelInfo levelInfo = statsStore.getLevelInfo(levelId);
                        // levelCount counts the starts of this level id: 1 for a new row,
                        // otherwise the stored count plus one. So the third start of level "5"
                        // reports 3.
                        int levelCount = 1;
                        if (levelInfo == null) {
                            levelInfo = new LevelInfo();
                            levelInfo.setLevelId(levelId);
                            // A null scene is stored as an empty string, but the services below
                            // receive the scene argument as given.
                            levelInfo.setScene(TextUtils.isEmpty(scene) ? "" : scene);
                            levelInfo.setLevelCount(levelCount);
                            // State 0 marks the level as running. finishLevel, failLevel and
                            // giveUpLevel store 1, -1 and -2, and each acts only while the state
                            // is still 0.
                            levelInfo.setLevelState(0);
                            // Every start resets the timestamp, so the duration reported later
                            // covers only the latest attempt.
                            levelInfo.setTimestamp(DateUtils.getCurrentTimeMillis());
                            statsStore.insertLevelInfo(levelInfo);
                        } else {
                            int oldLevelCount = levelInfo.getLevelCount();
                            levelCount = oldLevelCount + 1;
                            levelInfo.setLevelId(levelId);
                            levelInfo.setScene(TextUtils.isEmpty(scene) ? "" : scene);
                            levelInfo.setLevelCount(levelCount);
                            levelInfo.setLevelState(0);
                            levelInfo.setTimestamp(DateUtils.getCurrentTimeMillis());
                            statsStore.updateLevelInfo(levelInfo);
                        }
                        // Services are notified only inside the store check, because the attempt
                        // count comes from the stored row.
                        if (analyticsServices != null && analyticsServices.size() > 0) {
                            for (IAnalyticsService analyticsService : analyticsServices) {
                                analyticsService.onLevelStart(levelId, scene, levelCount);
                            }
                        }
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[关卡开始事件，关卡id格式错误] " + levelId);
        }
    }

    /**
     * 关卡完成事件
     *
     * @param levelId
     */
    public void finishLevel(final String levelId) {
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (statsStore != null) {
                        LevelInfo levelInfo = statsStore.getLevelInfo(levelId);
                        if (levelInfo != null) {
                            String scene = levelInfo.getScene();
                            int levelCount = levelInfo.getLevelCount();
                            int levelState = levelInfo.getLevelState();
                            // Only a level still in state 0 is closed. A second finish, or a
                            // finish after a fail, falls through to the warning below.
                            if (levelState == 0) {
                                long timestamp = levelInfo.getTimestamp();
                                long currentTimeMillis = DateUtils.getCurrentTimeMillis();
                                // Duration is the current time minus the start time, clamped at 0
                                // if the clock went backwards. For example, a start at 10,000 and
                                // a finish at 75,000 give 65,000.
                                long duration = currentTimeMillis - timestamp;
                                duration = duration < 0 ? 0 : duration;
                                // The state is saved before broadcasting, so a repeated call
                                // cannot report the same attempt twice.
                                levelInfo.setLevelState(1);
                                statsStore.updateLevelInfo(levelInfo);
                                if (analyticsServices != null && analyticsServices.size() > 0) {
                                    for (IAnalyticsService analyticsService : analyticsServices) {
                                        analyticsService.onLevelFinish(levelId, scene, levelCount, duration);
                                    }
                                }
                                // Returning skips the warning, which covers both a missing row and
                                // a level that is no longer running.
                                return;
                            }
                        }
                        LogUtils.w(TAG, "[关卡完成事件，未找到关卡开始事件，请先调用关卡开始事件] " + levelId);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[关卡完成事件，关卡id格式错误] " + levelId);
        }
    }

    /**
     * 关卡失败事件
     *
     * @param levelId
     */
    public void failLevel(final String levelId) {
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (statsStore != null) {
                        LevelInfo levelInfo = statsStore.getLevelInfo(levelId);
                        if (levelInfo != null) {
                            String scene = levelInfo.getScene();
                            int levelCount = levelInfo.getLevelCount();
                            int levelState = levelInfo.getLevelState();
                            // Same flow as finishLevel. The scene and attempt count reported are
                            // the ones saved by the last startLevel.
                            if (levelState == 0) {
                                long timestamp = levelInfo.getTimestamp();
                                long currentTimeMillis = DateUtils.getCurrentTimeMillis();
                                long duration = currentTimeMillis - timestamp;
                                duration = duration < 0 ? 0 : duration;
                                // -1 marks a failed attempt; another startLevel puts the level
                                // back to 0.
                                levelInfo.setLevelState(-1);
                                statsStore.updateLevelInfo(levelInfo);
                                if (analyticsServices != null && analyticsServices.size() > 0) {
                                    for (IAnalyticsService analyticsService : analyticsServices) {
                                        analyticsService.onLevelFailed(levelId, scene, levelCount, duration);
                                    }
                                }
                                return;
                            }
                        }
                        LogUtils.w(TAG, "[关卡失败事件，未找到关卡开始事件，请先调用关卡开始事件] " + levelId);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[关卡失败事件，关卡id格式错误] " + levelId);
        }
    }

    /**
     * 关卡放弃事件
     *
     * @param levelId
     */
    public void giveUpLevel(final String levelId) {
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (statsStore != null) {
                        LevelInfo levelInfo = statsStore.getLevelInfo(levelId);
                        if (levelInfo != null) {
                            String scene = levelInfo.getScene();
                            int levelCount = levelInfo.getLevelCount();
                            int levelState = levelInfo.getLevelState();
                            // Same flow as finishLevel, closing the attempt with state -2 and
                            // calling onLevelGiveUp.
                            if (levelState == 0) {
                                long timestamp = levelInfo.getTimestamp();
                                long currentTimeMillis = DateUtils.getCurrentTimeMillis();
                                long duration = currentTimeMillis - timestamp;
                                duration = duration < 0 ? 0 : duration;
                                levelInfo.setLevelState(-2);
                                statsStore.updateLevelInfo(levelInfo);
                                if (analyticsServices != null && analyticsServices.size() > 0) {
                                    for (IAnalyticsService analyticsService : analyticsServices) {
                                        analyticsService.onLevelGiveUp(levelId, scene, levelCount, duration);
                                    }
                                }
                                return;
                            }
                        }
                        LogUtils.w(TAG, "[关卡放弃事件，未找到关卡开始事件，请先调用关卡开始事件] " + levelId);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[关卡放弃事件，关卡id格式错误] " + levelId);
        }
    }

    /**
     * 激活关卡事件
     *
     * @param levelId
     */
    public void unlockLevel(final String levelId) {
        // Empty ids are dropped without a log, unlike in the level methods.
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Like the level methods, this does nothing until init has created statsStore.
                    if (statsStore == null) {
                        return;
                    }
                    UserInfo2 userInfo = statsStore.getLatestUserInfo();
                    if (userInfo == null) {
                        userInfo = new UserInfo2();
                        // The id is stored verbatim as the user's max round with no comparison, so
                        // whichever level is unlocked last becomes the stored value.
                        userInfo.setUserMaxRound(levelId);
                        statsStore.insertUserInfo(userInfo);
                    } else {
                        userInfo.setUserMaxRound(levelId);
                        statsStore.updateUserInfo(userInfo);
                    }
                    if (analyticsServices != null && analyticsServices.size() > 0) {
                        for (IAnalyticsService analyticsService : analyticsServices) {
                            analyticsService.onUnlockLevel(levelId);
                        }
                    }
                }
            });
        }
    }

    /**
     * 用户阶段，只记录到本地用户信息
     *
     * @param userStage
     */
    public void setUserStage(final String userStage) {
        // Empty stages are ignored. No service is called for this setting.
        if (!TextUtils.isEmpty(userStage)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (statsStore == null) {
                        return;
                    }
                    UserInfo2 userInfo = statsStore.getLatestUserInfo();
                    if (userInfo == null) {
                        userInfo = new UserInfo2();
                        userInfo.setUserStage(userStage);
                        statsStore.insertUserInfo(userInfo);
                        // Returning after the insert keeps the fresh row from also going through
                        // updateUserInfo.
                        return;
                    }
                    userInfo.setUserStage(userStage);
                    statsStore.updateUserInfo(userInfo);
                }
            });
        }
    }

    /**
     * Posted by init right after the timer starts. It always ends in sendLaunchEvent, even without
     * a store, in which case it reports upgraded false and a count of 1.
     */
    public void recordLaunch() {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Reset at the start of each run, so values from an earlier call never leak into
                // this launch's event.
                appUpgraded = false;
                launchCount = 1;
                if (statsStore != null) {
                    long currentTimeMillis = DateUtils.getCurrentTimeMillis();
                    int appVersionCode = ZeusSDK.getInstance().getAppVersionCode();
                    String appVersionName = ZeusSDK.getInstance().getAppVersionName();
                    UserInfo2 userInfo = statsStore.getLatestUserInfo();
                    if (userInfo == null) {
                        userInfo = new UserInfo2();
                        userInfo.setTotalLaunchCount(launchCount);
                        // A new row takes its creation time from the SDK's first launch time and
                        // its money total from the SDK's stored pay amount, with zero recharges.
                        userInfo.setUserCreateTime(ZeusSDK.getInstance().getFirstLaunchedTime());
                        userInfo.setAppVersionCode(appVersionCode);
                        userInfo.setAppVersionName(appVersionName);
                        String userId = "";
                        if (TextUtils.isEmpty(userId)) {
                            userId = "";
                        }
                        userInfo.setUserId(userId);
                        userInfo.setTotalRechargeCount(0);
                        userInfo.setTotalRechargeMoney(ZeusSDK.getInstance().getPayAmount());
                        statsStore.insertUserInfo(userInfo);
                    } else {
                        int totalLaunch = userInfo.getTotalLaunchCount();
                        // This local shadows the field, hence the explicit write to
                        // AnalyticsManager.this.launchCount below. A stored total of 4 makes this
                        // launch number 5.
                        int launchCount = totalLaunch + 1;
                        userInfo.setTotalLaunchCount(launchCount);
                        AnalyticsManager.this.launchCount = launchCount;

                        long createTime = userInfo.getUserCreateTime();
                        // Rows first created by an ad, level, login or pay call carry no creation
                        // time, so it is filled in here.
                        if (createTime == 0) {
                            createTime = ZeusSDK.getInstance().getFirstLaunchedTime();
                            userInfo.setUserCreateTime(createTime);
                        }

                        long oldVersionCode = userInfo.getAppVersionCode();
                        // An upgrade is reported only when both codes are non-zero and the current
                        // one is larger. Stored 12 with current 13 sets the flag; a stored 0, an
                        // equal code or a drop to 11 does not.
                        if (appVersionCode != 0 && oldVersionCode != 0L) {
                            if (appVersionCode > oldVersionCode) {
                                appUpgraded = true;
                            }
                        }
                        // The current version is saved on every launch, so the next comparison is
                        // made against this run.
                        userInfo.setAppVersionCode(appVersionCode);
                        userInfo.setAppVersionName(appVersionName);
                        statsStore.updateUserInfo(userInfo);
                    }
                    // Launches are also counted per calendar day, using the time read at the start
                    // of this run.
                    String dateStr = DateUtils.getDateStringOfYearMonthDay(currentTimeMillis);
                    if (!TextUtils.isEmpty(dateStr)) {
                        EveryDayInfo everyDayInfo = statsStore.getEverydayInfo(dateStr);
                        if (everyDayInfo == null) {
                            everyDayInfo = new EveryDayInfo();
                            everyDayInfo.setDate(dateStr);
                            everyDayInfo.setLaunchCount(1);
                            statsStore.insertEverydayInfo(everyDayInfo);
                        } else {
                            // Another shadowing local; this one holds today's count and leaves the
                            // field untouched.
                            int launchCount = everyDayInfo.getLaunchCount();
                            everyDayInfo.setLaunchCount(launchCount + 1);
                            statsStore.updateEverydayInfo(everyDayInfo);
                        }
                    }
                }
                // Called outside the store check, so services hear about the launch even without
                // local stats.
                sendLaunchEvent(appUpgraded, launchCount);
            }
        });
    }

    /**
     * 启动事件
     *
     * @param upgraded 是否在当前版本第一次启动
     */
    private void sendLaunchEvent(final boolean upgraded, final int launchCount) {
        LogUtils.d(TAG, "[launch event] " + upgraded);
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && !analyticsServices.isEmpty()) {
                    // The activate event fires once for as long as the ZeusCache flag persists.
                    // The flag is saved before the broadcast, and this block needs at least one
                    // service, so nothing is marked while the list is empty.
                    boolean activate = ZeusCache.getInstance().getBoolean("zeus_core_activate_event");
                    if (!activate) {
                        ZeusCache.getInstance().saveBoolean("zeus_core_activate_event", true);
                        for (IAnalyticsService analyticsService : analyticsServices) {
                            analyticsService.activateEvent(ZeusSDK.getInstance().getFirstLaunchedTime());
                        }
                    }
                    // The launch event follows on every call, after any activate event, carrying
                    // the upgrade flag and the lifetime launch count.
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.launchEvent(upgraded, launchCount);
                    }
                }
            }
        });
    }

    /**
     * Durations of zero or less are ignored, as are calls made before init.
     */
    public void addPlayDuration(final long duration) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "[updatePlayDuration] " + duration);
                if (duration > 0 && statsStore != null) {
                    // Added only when the store exists, so time passed in before init is not
                    // counted in memory either.
                    playDuration += duration;
                    UserInfo2 userInfo = statsStore.getLatestUserInfo();
                    if (userInfo == null) {
                        userInfo = new UserInfo2();
                        userInfo.setTotalPlayDuration(duration);
                        statsStore.insertUserInfo(userInfo);
                    } else {
                        long totalPlayDuration = userInfo.getTotalPlayDuration();
                        totalPlayDuration += duration;
                        userInfo.setTotalPlayDuration(totalPlayDuration);
                        statsStore.updateUserInfo(userInfo);
                    }
                    String dateStr = DateUtils.getDateStringOfYearMonthDay(DateUtils.getCurrentTimeMillis());
                    if (!TextUtils.isEmpty(dateStr)) {
                        EveryDayInfo everyDayInfo = statsStore.getEverydayInfo(dateStr);
                        if (everyDayInfo == null) {
                            everyDayInfo = new EveryDayInfo();
                            everyDayInfo.setDate(dateStr);
                            // A day row first created here starts its launch count at 1 rather
                            // than 0.
                            everyDayInfo.setLaunchCount(1);
                            everyDayInfo.setPlayDuration(duration);
                            statsStore.insertEverydayInfo(everyDayInfo);
                        } else {
                            // For example, 120,000 already recorded today plus 30,000 stores
                            // 150,000.
                            everyDayInfo.setPlayDuration(everyDayInfo.getPlayDuration() + duration);
                            statsStore.updateEverydayInfo(everyDayInfo);
                        }
                    }
                }
            }
        });
    }

    public void onAdEvent(final AdEvent adEvent) {
        // Events with no ad type or no event name are logged and never posted.
        if (adEvent == null || TextUtils.isEmpty(adEvent.getAdType()) || adEvent.getAdEvent() == null) {
            LogUtils.e(TAG, "[invalid ad event] " + adEvent);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Counting runs before the broadcast and before the user row is read below, so the
                // totals read there already include this show.
                if ("show_ad".equalsIgnoreCase(adEvent.getAdEvent())) {
                    countAdShow();
                    // A show counts as rewarded when the type is exactly "video" or contains
                    // "reward" (case-sensitive). So "reward_video" counts, but "Reward" does not.
                    if ("video".equals(adEvent.getAdType()) || adEvent.getAdType().contains("reward")) {
                        countRewardAdShow();
                    }
                }
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.adEvent(adEvent);
                    }
                }

                // These defaults describe a first-day user with no launches, used when the store
                // or user row is missing.
                boolean createDateTheSame = true;
                int totalLaunchCount = 0;
                if (statsStore != null) {
                    UserInfo2 userInfo = statsStore.getLatestUserInfo();
                    if (userInfo != null) {
                        totalLaunchCount = userInfo.getTotalLaunchCount();
                        long createTime = userInfo.getUserCreateTime();
                        long todayTime = DateUtils.getCurrentTimeMillis();
                        // Compares calendar days, not elapsed time. A user created at 23:50 and
                        // seen at 00:10 is no longer on the creation day.
                        if (DateUtils.getDateOfYearMonthDay(createTime) != DateUtils.getDateOfYearMonthDay(todayTime)) {
                            createDateTheSame = false;
                        }
                    }
                }
                // Runs for every valid ad event, not only shows, with the day flag and lifetime
                // launch count computed above.
                AdAnalyticsHelper.reportAdShow(adEvent, createDateTheSame, totalLaunchCount, analyticsServices);
            }
        });
    }

    /**
     * 购买事件
     *
     * @param payEvent
     */
    public void onPayEvent(final PayEvent payEvent) {
        if (payEvent == null) {
            LogUtils.e(TAG, "[invalid pay event] " + payEvent);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A zero timestamp is filled with the current time before the event is stored or
                // broadcast.
                if (payEvent.getTimestamp() == 0L) {
                    payEvent.setTimestamp(DateUtils.getCurrentTimeMillis());
                }
                // Channel-reported successes (matched in any case) are verified with the server
                // first. Every other pay event is broadcast unchanged.
                if ("channel_pay_success".equalsIgnoreCase(payEvent.getPayEvent())) {
                    verifyPayEvent(payEvent, new CheckOrderCallback() {
                        // Left empty because on success PayCheckCallback itself calls
                        // onPayEventSuccess, which records and broadcasts the payment.
                        @Override
                        public void onSuccess(CheckOrderResult checkOrderResult) {

                        }

                        @Override
                        public void onFailed(final int code, final String msg) {
                            ZeusSDK.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The failed event is queued for the recheck timer with a
                                    // query count of 1.
                                    if (statsStore != null) {
                                        //校验失败，记录
                                        PayEvent2 payEventModel = new PayEvent2();
                                        // Serialized before the event is renamed below, so the
                                        // stored copy keeps "channel_pay_success", which the timer
                                        // requires before it rechecks a record.
                                        String eventInfo = JSON.toJSONString(payEvent);
                                        payEventModel.setEventInfo(eventInfo);
                                        payEventModel.setQueryCount(1);
                                        statsStore.insertPayEvent(payEventModel);
                                    }
                                    // The same object is then relabelled for the services. A
                                    // failure with code -4 gets the detail "code=[-4],msg=[...]".
                                    payEvent.setPayEvent("zeus_check_failed");
                                    payEvent.setDetail("code=" + "[" + code + "]" + ",msg=[" + msg + "]");
                                    if (analyticsServices != null && !analyticsServices.isEmpty()) {
                                        for (IAnalyticsService analyticsService : analyticsServices) {
                                            analyticsService.payEvent(payEvent);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (analyticsServices != null && !analyticsServices.isEmpty()) {
                        for (IAnalyticsService analyticsService : analyticsServices) {
                            analyticsService.payEvent(payEvent);
                        }
                    }
                }
            }
        });
    }

    /**
     * For one game and channel pair, matched by name, server checking is skipped and the payment
     * goes straight to onPayEventSuccess. The callback is not called on that path.
     */
    private void verifyPayEvent(PayEvent payEvent, CheckOrderCallback callback) {
        if ("sniperhonor".equals(ZeusSDK.getInstance().getGameName())
                && ZeusSDK.getInstance().getChannelName().contains("ysdk")) {
            onPayEventSuccess(payEvent);
            return;
        }
        // Otherwise a PayCheckTask is posted with a 2000 ms delay argument, and it reports back
        // through the callback.
        ZeusSDK.getInstance().post(new PayCheckTask(this, payEvent, callback), 2000L);
    }

    /**
     * The channel name is passed through unchecked. The two download methods differ only in the
     * event name given to downloadEvent.
     */
    public void onDownloadFinish(final String channelName) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.downloadEvent("download_finish", channelName);
                    }
                }
            }
        });
    }

    /**
     * Same as onDownloadFinish with the "start_download" event name.
     */
    public void onDownloadStart(final String channelName) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.downloadEvent("start_download", channelName);
                    }
                }
            }
        });
    }

    /**
     * Null events are dropped before posting, and events with empty info are dropped inside the
     * runnable; neither case is logged.
     */
    public void onErrorEvent(final ErrorEvent errorEvent) {
        if (errorEvent != null) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(errorEvent.getInfo()) && analyticsServices != null && analyticsServices.size() > 0) {
                        for (IAnalyticsService analyticsService : analyticsServices) {
                            analyticsService.errorEvent(errorEvent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels and forgets both objects, so startPayCheckTimer can build fresh ones; a cancelled
     * Timer cannot be scheduled again.
     */
    private void stopPayCheckTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Always stops any running timer first, so calling it twice leaves a single schedule.
     */
    private void startPayCheckTimer() {
        stopPayCheckTimer();
        // stopPayCheckTimer has just nulled both fields, so a new Timer and a new task are always
        // created here.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread. It only checks connectivity
                    // there and posts the store work through ZeusSDK.
                    boolean networkConnected = NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext());
                    if (networkConnected) {
                        ZeusSDK.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (statsStore != null) {
                                    // Each tick handles only the oldest record, so a record that
                                    // is being retried is checked again before any newer one.
                                    PayEvent2 payEventRecord = statsStore.getOldestPayEvent();
                                    if (payEventRecord == null) {
                                        return;
                                    }
                                    LogUtils.d(TAG, "[PayEventCheckTimer] PayEventModel=" + payEventRecord);
                                    try {
                                        final int queryCount = payEventRecord.getQueryCount();
                                        String eventInfo = payEventRecord.getEventInfo();
                                        if (!TextUtils.isEmpty(eventInfo)) {
                                            PayEvent payEvent = JSON.parseObject(eventInfo, PayEvent.class);
                                            if (payEvent != null) {
                                                // Exact, case-sensitive match here, while onPayEvent
                                                // matches in any case.
                                                if ("channel_pay_success".equals(payEvent.getPayEvent())) {
                                                    verifyPayEvent(payEvent, new CheckOrderCallback() {
                                                        @Override
                                                        public void onSuccess(CheckOrderResult checkOrderResult) {
                                                            // A confirmed payment leaves the queue.
                                                            // PayCheckCallback calls onPayEventSuccess after
                                                            // this callback returns.
                                                            statsStore.deletePayEvent(payEventRecord);
                                                        }

                                                        @Override
                                                        public void onFailed(final int code, final String msg) {
                                                            // A failure keeps the record only while its query
                                                            // count is below 10 and its timestamp is under 24
                                                            // hours old. Starting from 1, counts 1 to 9 are
                                                            // bumped and kept, so the tenth failed check deletes
                                                            // it. A record older than 24 hours is deleted on its
                                                            // first failure here.
                                                            if (queryCount < 10) {
                                                                long startTime = payEventRecord.getTimestamp();
                                                                long nowTime = System.currentTimeMillis();
                                                                // 24 * 60 * 60 * 1000L is 86,400,000 ms, compared
                                                                // against System.currentTimeMillis.
                                                                if (nowTime - startTime < 24 * 60 * 60 * 1000L) {
                                                                    payEventRecord.setQueryCount(queryCount + 1);
                                                                    statsStore.updatePayEvent(payEventRecord);
                                                                    return;
                                                                }
                                                            }
                                                            statsStore.deletePayEvent(payEventRecord);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                }
            };
        }
        // First run after 30,000 ms, then every 30,000 ms.
        timer.schedule(timerTask, 30 * 1000, 30 * 1000L);
    }

    public void init(Context context) {
        LogUtils.d(TAG, "[zeus analytics init] ");
        // The context and the cached delay config are refreshed even on a repeated call, because
        // this happens before the initialized check.
        this.context = context;
        InitDelayManager.loadConfigFromCache();
        if (!initialized) {
            traceSession = new TraceSessionImpl();
            statsStore = new AnalyticsCacheManager();
            statsStore.open(context);
            AnalyticsParamsUtils.loadParams(context, "zeus_analytics_default_params");
            // Cleared so the list holds only the services found in this setup.
            analyticsServices.clear();
            List<IService> serviceList = ServiceManager.getInstance().getServiceList("analytics_service");
            LogUtils.d(TAG, "[zeus analytics service init] " + serviceList);
            boolean aliyunAnalytics = false;
            boolean esAnalytics = false;
            if (serviceList != null && !serviceList.isEmpty()) {
                for (IService service : serviceList) {
                    // Services that are not IAnalyticsService are ignored.
                    if (service instanceof IAnalyticsService) {
                        IAnalyticsService analyticsService = (IAnalyticsService) service;
                        if (analyticsService.getAnalyticsChannel() == AnalyticsChannel.ALIYUN) {
                            aliyunAnalytics = true;
                            // ALIYUN services go to the front, so they receive every broadcast
                            // before the others; with several, the one found last ends up first.
                            analyticsServices.add(0, analyticsService);
                        } else {
                            analyticsServices.add(analyticsService);
                        }
                        if (analyticsService.getAnalyticsChannel() == AnalyticsChannel.ES) {
                            esAnalytics = true;
                        }
                    }
                }
            }
            // The message lists each missing platform. It is shown only when isYunbu is true, at
            // least one platform is missing, and the analytics_plat_check_tips storage flag is
            // set.
            StringBuilder sb = new StringBuilder("检测到未集成以下统计平台：");
            if (!aliyunAnalytics) {
                sb.append("[阿里云统计]");
            }
            if (!esAnalytics) {
                sb.append("[SDO统计]");
            }
            if (ZeusSDK.getInstance().isYunbu()) {
                if (!aliyunAnalytics || !esAnalytics) {
                    boolean tips = ZeusStorageManager.getInstance().getBoolean("analytics_plat_check_tips");
                    if (tips) {
                        ToastUtils.showToast(sb.toString());
                    }
                }
            }
            // Services are initialized in broadcast order, ALIYUN first.
            for (IAnalyticsService analyticsService : analyticsServices) {
                LogUtils.d(TAG, "[zeus analytics service init] " + analyticsService.getAnalyticsChannel());
                analyticsService.init();
            }
            // Order matters: the timer starts, the flag is set, then recordLaunch posts the launch
            // bookkeeping. A second init call never reaches this point.
            startPayCheckTimer();
            initialized = true;
            recordLaunch();
            LogUtils.d(TAG, "[zeus analytics init finish] ");
        } else {
            LogUtils.w(TAG, "[zeus analytics init failed] already init.");
        }
    }

    /**
     * Built synchronously on the caller's thread. Before init only the trace id (empty) and the
     * session duration are filled; other fields keep the defaults of AnalyticsInfo.
     */
    public AnalyticsInfo getAnalyticsInfo() {
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        analyticsInfo.setTraceId(traceSession == null ? "" : traceSession.getApkMd5());
        // The in-memory session total, not the stored lifetime play time.
        analyticsInfo.setDuration(playDuration);
        if (statsStore != null) {
            UserInfo2 userInfo = statsStore.getLatestUserInfo();
            if (userInfo != null) {
                String userId = userInfo.getUserId();
                long userCreateTime = userInfo.getUserCreateTime();
                String userSource = userInfo.getUserSource();
                String userTag = userInfo.getUserTag();
                int userLv = userInfo.getUserLv();
                String userStage = userInfo.getUserStage();
                String userMaxRound = userInfo.getUserMaxRound();
                int userVip = userInfo.getUserVip();
                int totalRechargeCount = userInfo.getTotalRechargeCount();
                int totalRechargeMoney = userInfo.getTotalRechargeMoney();
                int totalLaunchCount = userInfo.getTotalLaunchCount();
                long totalPlayDuration = userInfo.getTotalPlayDuration();
                int totalShowRewardAdCount = userInfo.getTotalShowRewardAdCount();
                int totalShowAdCount = userInfo.getTotalShowAdCount();
                long firstPayTime = userInfo.getFirstPayTime();
                analyticsInfo.setUserId(userId);
                analyticsInfo.setUserCreateTime(userCreateTime);
                analyticsInfo.setUserSource(userSource);
                analyticsInfo.setUserTag(userTag);
                analyticsInfo.setUserLv(userLv);
                analyticsInfo.setUserStage(userStage);
                analyticsInfo.setUserMaxRound(userMaxRound);
                analyticsInfo.setUserVip(userVip);
                analyticsInfo.setTotalRechargeCount(totalRechargeCount);
                analyticsInfo.setTotalRechargeMoney(totalRechargeMoney);
                analyticsInfo.setTotalLaunchCount(totalLaunchCount);
                analyticsInfo.setTotalPlayDuration(totalPlayDuration);
                analyticsInfo.setTotalShowRewardAdCount(totalShowRewardAdCount);
                analyticsInfo.setTotalShowAdCount(totalShowAdCount);
                // Age, gender and real-name status are -1 unless the user is real-name certified.
                // Gender is also -1 when the certified value is not positive.
                analyticsInfo.setAge(RealNameCertification.isRealNameCertified() ? RealNameCertification.getAge() : -1);
                analyticsInfo.setGender(RealNameCertification.isRealNameCertified() && RealNameCertification.getGender() > 0
                        ? RealNameCertification.getGender() : -1);
                // Certified users get 1 at age 18 or above and 0 below, so age 17 gives 0.
                analyticsInfo.setRealName(RealNameCertification.isRealNameCertified() ? (RealNameCertification.getAge() >= 18 ? 1 : 0) : -1);
                analyticsInfo.setFirstPayTime(firstPayTime);
            }
        }

        if (statsStore != null) {
            // Today's row is looked up with the same date key the counters use. Without that row,
            // the today fields keep their defaults.
            String dateStr = DateUtils.getDateStringOfYearMonthDay(DateUtils.getCurrentTimeMillis());
            EveryDayInfo everyDayInfo = statsStore.getEverydayInfo(dateStr);
            if (everyDayInfo != null) {
                int todayRechargeCount = everyDayInfo.getRechargeCount();
                int todayRechargeMoney = everyDayInfo.getRechargeMoney();
                int todayShowRewardAdCount = everyDayInfo.getShowRewardAdCount();
                int launchCount = everyDayInfo.getLaunchCount();
                // This local shadows the session field and holds today's stored play time.
                long playDuration = everyDayInfo.getPlayDuration();
                analyticsInfo.setTodayRechargeCount(todayRechargeCount);
                analyticsInfo.setTodayRechargeMoney(todayRechargeMoney);
                analyticsInfo.setTodayShowRewardAdCount(todayShowRewardAdCount);
                analyticsInfo.setTodayLaunchCount(launchCount);
                analyticsInfo.setTodayPlayDuration(playDuration);
            }
        }
        return analyticsInfo;
    }

    /**
     * 自定义事件
     *
     * @param eventId
     */
    public void onCustomEvent(final String eventId) {
        // Ids must be non-empty and pass StringUtils.isNormalStr. Rejected ids are logged and
        // never posted.
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[自定义事件id格式错误] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        // Only ALIYUN services are filtered, and only once a config list has
                        // loaded. A blocked id is skipped for that service alone and still sent to
                        // the others.
                        if (analyticsService.getAnalyticsChannel() == AnalyticsChannel.ALIYUN) {
                            if (customEventConfig != null && !isCustomEventAllowed(eventId)) {
                                LogUtils.e(TAG, "[阿里云自定义事件id未在后台配置] " + eventId);
                                continue;
                            }
                        }
                        analyticsService.customEvent(eventId);
                    }
                }
            }
        });
    }

    /**
     * 自定义事件
     *
     * @param eventId
     * @param params
     */
    public void onCustomEventWithParams(final String eventId, final Map params) {
        // Same id check and ALIYUN filter as onCustomEvent. params are passed on without checks.
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[自定义事件id格式错误] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        if (analyticsService.getAnalyticsChannel() == AnalyticsChannel.ALIYUN) {
                            if (customEventConfig != null && !isCustomEventAllowed(eventId)) {
                                LogUtils.e(TAG, "[阿里云自定义事件id未在后台配置] " + eventId);
                                continue;
                            }
                        }
                        analyticsService.customEvent(eventId, params);
                    }
                }
            }
        });
    }

    /**
     * 自定义事件
     *
     * @param eventId
     * @param params
     */
    public void onCustomEventValue(final String eventId, final Map params, final int value) {
        // Same as onCustomEventWithParams, with the int value passed through to customEventValue.
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[自定义事件id格式错误] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        if (analyticsService.getAnalyticsChannel() == AnalyticsChannel.ALIYUN) {
                            if (customEventConfig != null && !isCustomEventAllowed(eventId)) {
                                LogUtils.e(TAG, "[阿里云自定义事件id未在后台配置] " + eventId);
                                continue;
                            }
                        }
                        analyticsService.customEventValue(eventId, params, value);
                    }
                }
            }
        });
    }

    /**
     * 自定义事件
     *
     * @param eventId
     * @param params
     */
    public void onCustomEventObject(final String eventId, final Map params) {
        // Same as onCustomEventWithParams, sent through customEventObject.
        if (TextUtils.isEmpty(eventId) || !StringUtils.isNormalStr(eventId)) {
            LogUtils.e(TAG, "[自定义事件id格式错误] " + eventId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        if (analyticsService.getAnalyticsChannel() == AnalyticsChannel.ALIYUN) {
                            if (customEventConfig != null && !isCustomEventAllowed(eventId)) {
                                LogUtils.e(TAG, "[阿里云自定义事件id未在后台配置] " + eventId);
                                continue;
                            }
                        }
                        analyticsService.customEventObject(eventId, params);
                    }
                }
            }
        });
    }

    /**
     * 动作事件
     *
     * @param sdkEventId
     */
    public void onSdkEvent(final String sdkEventId) {
        // No id check here, so any value, null included, reaches every service.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.sdkEvent(sdkEventId);
                    }
                }
            }
        });
    }

    /**
     * 扩展事件
     *
     * @param category
     * @param action
     * @param label
     * @param param
     */
    public void onExtraEvent(final String category, final String action, final String label, final String param) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Category and action are required, while label and param may be empty. Invalid
                // calls are dropped without a log.
                if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
                } else {
                    if (analyticsServices != null && analyticsServices.size() > 0) {
                        for (IAnalyticsService analyticsService : analyticsServices) {
                            analyticsService.extraEvent(category, action, label, param);
                        }
                    }
                }
            }
        });
    }

    /**
     * 关键事件
     *
     * @param keyId
     */
    public void onKeyEvent(final String keyId) {
        // Same id rule as the custom events, but with no ALIYUN filter.
        if (TextUtils.isEmpty(keyId) || !StringUtils.isNormalStr(keyId)) {
            LogUtils.e(TAG, "[关键事件id格式错误] " + keyId);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && !analyticsServices.isEmpty()) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.keyEvent(keyId);
                    }
                }
            }
        });
    }

    /**
     * 道具获得事件
     *
     * @param scene 场景
     * @param items
     */
    public void onPropsGet(final String propsId, final String scene, final List items) {
        // Only the item list must be non-empty; propsId and scene are passed on as given.
        if (items == null || items.size() <= 0) {
            LogUtils.e(TAG, "[道具获得事件，道具信息为空] " + items);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.propsGet(propsId, scene, items);
                    }
                }
            }
        });
    }

    /**
     * 道具消耗事件
     *
     * @param scene 场景
     * @param items
     */
    public void onPropsConsume(final String propsId, final String scene, final List items) {
        // Same rule as onPropsGet, sent through propsConsume.
        if (items == null || items.size() <= 0) {
            LogUtils.e(TAG, "[道具消耗事件，道具信息为空] " + items);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (analyticsServices != null && analyticsServices.size() > 0) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.propsConsume(propsId, scene, items);
                    }
                }
            }
        });
    }

    /**
     * 用户等级
     *
     * @param lv
     */
    public void setUserLevel(final int lv) {
        // Levels of 0 or below are ignored silently. A valid level is saved on the user row and
        // then broadcast, but only once the store exists.
        if (lv > 0) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (statsStore == null) {
                        return;
                    }
                    UserInfo2 userInfo = statsStore.getLatestUserInfo();
                    if (userInfo == null) {
                        userInfo = new UserInfo2();
                        userInfo.setUserLv(lv);
                        statsStore.insertUserInfo(userInfo);
                    } else {
                        userInfo.setUserLv(lv);
                        statsStore.updateUserInfo(userInfo);
                    }
                    if (analyticsServices != null && analyticsServices.size() > 0) {
                        for (IAnalyticsService analyticsService : analyticsServices) {
                            analyticsService.onUserLv(lv);
                        }
                    }
                }
            });
        }
    }

    /**
     * 用户属性
     *
     * @param properties
     */
    public void setUserProperties(final Map properties) {
        // Runs on the caller's thread, not posted. Keys must be Strings, because each key is cast.
        if (properties != null && !properties.isEmpty()) {
            Map weaponVariedMap = new HashMap();
            Iterator iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Entries whose key fails isNormalStr, or whose value is null, are logged and left
                // out; the rest are copied into a new map.
                if (!StringUtils.isNormalStr(key) || value == null) {
                    LogUtils.e(TAG, "[用户属性key格式错误] " + key);
                } else {
                    weaponVariedMap.put(key, value);
                }
            }
            // Services are called only when at least one entry survives, and they all receive the
            // same map instance.
            if (!weaponVariedMap.isEmpty() && analyticsServices != null && !analyticsServices.isEmpty()) {
                for (IAnalyticsService analyticsService : analyticsServices) {
                    analyticsService.setUserProperties(weaponVariedMap);
                }
            }
        }
    }

    /**
     * 事件属性
     *
     * @param properties
     */
    public void setEventProperties(final Map properties) {
        // Same filtering as setUserProperties, passed to setEventProperties.
        if (properties != null && !properties.isEmpty()) {
            Map weaponVariedMap = new HashMap();
            Iterator iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (!StringUtils.isNormalStr(key) || value == null) {
                    LogUtils.e(TAG, "[事件属性key格式错误] " + key);
                } else {
                    weaponVariedMap.put(key, value);
                }
            }
            if (!weaponVariedMap.isEmpty() && analyticsServices != null && !analyticsServices.isEmpty()) {
                for (IAnalyticsService analyticsService : analyticsServices) {
                    analyticsService.setEventProperties(weaponVariedMap);
                }
            }
        }
    }

    /**
     * 用户账号登录成功
     *
     * @param loginEvent
     */
    public void onLogin(final LoginEvent loginEvent) {
        if (loginEvent == null) {
            LogUtils.e(TAG, "[invalid login event] " + loginEvent);
            return;
        }
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only "login_success" (any case) updates the stored user id. Every login event is
                // still broadcast.
                if ("login_success".equalsIgnoreCase(loginEvent.getEvent())) {
                    updateUserId(loginEvent.getUserId());
                }
                if (analyticsServices != null && !analyticsServices.isEmpty()) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.loginEvent(loginEvent);
                    }
                }
            }
        });
    }

    /**
     * Empty ids and calls made before init are ignored, and an unchanged id causes no write.
     */
    private void updateUserId(String userId) {
        if (!TextUtils.isEmpty(userId) && statsStore != null) {
            UserInfo2 userInfo = statsStore.getLatestUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo2();
                userInfo.setUserId(userId);
                statsStore.insertUserInfo(userInfo);
            } else {
                String oldUserId = userInfo.getUserId();
                if (!userId.equals(oldUserId)) {
                    userInfo.setUserId(userId);
                    statsStore.updateUserInfo(userInfo);
                }
            }
        }
    }

    /**
     * 添加支付金额
     *
     * @param payEvent
     */
    public void onPayEventSuccess(final PayEvent payEvent) {
        // Reached from PayCheckCallback after a successful check, or directly from verifyPayEvent.
        // Test devices record and broadcast nothing.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (TestDeviceHelper.isTestDevice()) {
                    LogUtils.w(TAG, "[checkPayEventSuccess] test device");
                    return;
                }
                // UserSourceManager receives the price first; then the local stats are updated and
                // the services are told.
                UserSourceManager.addPayment(payEvent.getPrice());
                recordPayment(payEvent.getPrice());

                if (analyticsServices != null && !analyticsServices.isEmpty()) {
                    for (IAnalyticsService analyticsService : analyticsServices) {
                        analyticsService.payEvent(payEvent);
                    }
                }
            }
        });
    }

    /**
     * 记录支付金额和次数
     *
     * @param amount 支付金额
     */
    private void recordPayment(int amount) {
        // The lifetime money total is copied from the SDK's pay amount rather than summed here,
        // while today's money adds the given amount.
        if (statsStore != null) {
            int payments = 0;
            UserInfo2 userInfo = statsStore.getLatestUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo2();
                userInfo.setFirstPayTime(ZeusSDK.getInstance().getFirstPayTime());
                userInfo.setTotalRechargeCount(1);
                userInfo.setTotalRechargeMoney(ZeusSDK.getInstance().getPayAmount());
                statsStore.insertUserInfo(userInfo);
                // payments is the new lifetime count: 1 for a new row, otherwise the old count
                // plus one, so 2 earlier payments give 3.
                payments = 1;
            } else {
                // The first pay time is filled from the SDK only when it is 0 or less, so later
                // payments keep the original.
                if (userInfo.getFirstPayTime() <= 0) {
                    userInfo.setFirstPayTime(ZeusSDK.getInstance().getFirstPayTime());
                }
                int totalRechargeCount = userInfo.getTotalRechargeCount();
                payments = totalRechargeCount + 1;
                userInfo.setTotalRechargeCount(payments);
                userInfo.setTotalRechargeMoney(ZeusSDK.getInstance().getPayAmount());
                statsStore.updateUserInfo(userInfo);
            }

            // Called after the user row is saved and before today's row is updated, with this
            // payment's amount and the new count.
            AdAnalyticsHelper.reportLaunchEvents(amount, payments, analyticsServices);

            String dateStr = DateUtils.getDateStringOfYearMonthDay(DateUtils.getCurrentTimeMillis());
            if (!TextUtils.isEmpty(dateStr)) {
                EveryDayInfo everyDayInfo = statsStore.getEverydayInfo(dateStr);
                if (everyDayInfo == null) {
                    everyDayInfo = new EveryDayInfo();
                    everyDayInfo.setDate(dateStr);
                    everyDayInfo.setRechargeCount(1);
                    everyDayInfo.setRechargeMoney(amount);
                    statsStore.insertEverydayInfo(everyDayInfo);
                } else {
                    int rechargeCount = everyDayInfo.getRechargeCount();
                    int rechargeMoney = everyDayInfo.getRechargeMoney();
                    everyDayInfo.setRechargeCount(rechargeCount + 1);
                    // For example, 2 payments totalling 600 today plus a payment of 300 become 3
                    // and 900.
                    everyDayInfo.setRechargeMoney(rechargeMoney + amount);
                    statsStore.updateEverydayInfo(everyDayInfo);
                }
            }
        }
    }

    /**
     * An exact entry match wins. Otherwise each entry of at least two characters that contains *
     * is tried as a pattern, chosen by where its stars sit.
     */
    private boolean isCustomEventAllowed(String eventId) {
        if (customEventConfig != null) {
            if (customEventConfig.contains(eventId)) {
                return true;
            } else {
                for (Object object : customEventConfig) {
                    String replaceEventId = (String) object;
                    if (!TextUtils.isEmpty(replaceEventId) && replaceEventId.contains("*") && replaceEventId.length() >= 2) {
                        // *text* matches ids containing text, so "*boss*" allows "lv3_boss_win".
                        // "**" has an empty middle and matches nothing.
                        if (replaceEventId.startsWith("*") && replaceEventId.endsWith("*")) {
                            String targetId = replaceEventId.substring(1, replaceEventId.length() - 1);
                            if (!TextUtils.isEmpty(targetId)) {
                                if (eventId.contains(targetId)) {
                                    return true;
                                }
                            }
                        } else if (!replaceEventId.startsWith("*") && !replaceEventId.endsWith("*")) {
                            // prefix*suffix is split at the first star and needs both halves
                            // non-empty, so "lv_*_end" allows "lv_7_end". Any further stars stay
                            // literal in the suffix.
                            int index = replaceEventId.indexOf("*");
                            String prefix = replaceEventId.substring(0, index);
                            String suffix = replaceEventId.substring(index + 1);
                            if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(suffix)) {
                                if (eventId.startsWith(prefix) && eventId.endsWith(suffix)) {
                                    return true;
                                }
                            }
                        } else if (replaceEventId.startsWith("*") && !replaceEventId.endsWith("*")) {
                            // *suffix matches ids ending with it, so "*_win" allows "boss_win".
                            String targetId = replaceEventId.substring(1);
                            if (!TextUtils.isEmpty(targetId)) {
                                if (eventId.endsWith(targetId)) {
                                    return true;
                                }
                            }
                        } else if (!replaceEventId.startsWith("*") && replaceEventId.endsWith("*")) {
                            // prefix* matches ids starting with it, so "shop_*" allows
                            // "shop_open".
                            String targetId = replaceEventId.substring(0, replaceEventId.length() - 1);
                            if (!TextUtils.isEmpty(targetId)) {
                                if (eventId.startsWith(targetId)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Also returned for a null config, though the callers check for a non-null config before
        // calling.
        return false;
    }

    /**
     * Requests only while connected and until one request succeeds. A failure only logs, so a
     * later call can try again.
     */
    public void loadCustomEventConfig() {
        boolean connected = NetworkUtils.isNetworkConnected(context);
        if (connected && !customConfigLoaded) {
            LogUtils.d(TAG, "[load custom event config] ");
            ServerApi.loadCustomEventConfig(new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.d(TAG, "[load custom event config success] " + response);
                    // Marked loaded before parsing, so an empty response ends further requests
                    // while leaving the filter off.
                    customConfigLoaded = true;
                    if (!TextUtils.isEmpty(response)) {
                        // The response is a comma-separated list, and entries are kept exactly as
                        // sent. So "a,lv_*" yields "a" and "lv_*", while spaces around commas
                        // become part of the ids.
                        String[] eventArray = response.split(",");
                        if (eventArray != null && eventArray.length > 0) {
                            // Arrays.asList gives a fixed-size list over the split array; the
                            // config is replaced as a whole, never edited.
                            List customList = Arrays.asList(eventArray);
                            // The raw response is cached under zeus_custom_event_config_cache
                            // before the new list takes effect.
                            ZeusCache.getInstance().saveString("zeus_custom_event_config_cache", response);
                            customEventConfig = customList;
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.w(TAG, "[load custom event config failed] code=" + code + ",msg=" + msg);
                }
            });
        }
    }
}
