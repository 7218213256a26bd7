/*
 * Holds a user's profile and lifetime totals and converts them to ContentValues keyed by column
 * names for storage. The profile covers identity, source, tag, level, stage, VIP level and first
 * payment time; the totals cover recharge, launch, play and ad counts, plus the app version.
 * String fields start as empty strings and user source as "0", so a new object writes no null
 * text. The id is not part of the values, and the timestamp is filled in at conversion time while
 * it is still zero.
 */
package com.zeus.core.impl.model2;

import android.content.ContentValues;

/**
 * Plain mutable holder: setters store what they are given without checks, so passing null to a
 * string setter replaces its non-null default.
 */
public class UserInfo2 {
    // 主键id
    private int id;
    // 用户id
    private String userId = "";
    // 创建账号的时间
    private long userCreateTime;
    // 用户来源
    private String userSource = "0";
    // 用户标签
    private String userTag = "";
    // 用户等级
    private int userLv;
    // 用户游戏进度阶段
    private String userStage = "";
    // 用户最大关卡进度或者最大关卡轮数
    private String userMaxRound = "";
    // 用户vip等级
    private int userVip;
    // 第一次充值的时间
    private long firstPayTime;
    // 累计支付次数
    private int totalRechargeCount;
    // 总充值金额
    private int totalRechargeMoney;
    // 总启动次数
    private int totalLaunchCount;
    // 总游戏在线时长
    private long totalPlayDuration;
    // 激励广告完成次数
    private int totalShowRewardAdCount;
    // 广告的完成次数
    private int totalShowAdCount;
    // 版本号
    private long appVersionCode;
    // 版本名称
    private String appVersionName = "";
    // 时间
    private long timestamp;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Passing null here puts null into the user_id value instead of the empty default.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    /**
     * The default "0" is written to user_source unless it is replaced here.
     */
    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public void setUserCreateTime(long userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setUserLv(int userLv) {
        this.userLv = userLv;
    }

    public void setUserVip(int userVip) {
        this.userVip = userVip;
    }

    public int getTotalShowRewardAdCount() {
        return totalShowRewardAdCount;
    }

    public long getUserCreateTime() {
        return userCreateTime;
    }

    /**
     * Returns the empty string, not null, until setUserId sets something else.
     */
    public String getUserId() {
        return userId;
    }

    public int getUserLv() {
        return userLv;
    }

    public String getUserMaxRound() {
        return userMaxRound;
    }

    public String getUserSource() {
        return userSource;
    }

    public String getUserStage() {
        return userStage;
    }

    public String getUserTag() {
        return userTag;
    }

    public int getUserVip() {
        return userVip;
    }

    /**
     * Writes seventeen fields under their column names, plus the timestamp; the id is left out.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", userId);
        contentValues.put("user_create_time", userCreateTime);
        contentValues.put("user_source", userSource);
        contentValues.put("user_tag", userTag);
        contentValues.put("user_lv", userLv);
        contentValues.put("user_stage", userStage);
        contentValues.put("user_max_round", userMaxRound);
        contentValues.put("user_vip", userVip);
        // Written as given: unlike timestamp, a zero first-pay time stays zero and is never filled
        // in.
        contentValues.put("first_pay_time", firstPayTime);
        contentValues.put("total_recharge_count", totalRechargeCount);
        contentValues.put("total_recharge_money", totalRechargeMoney);
        contentValues.put("total_launch_count", totalLaunchCount);
        contentValues.put("total_play_duration", totalPlayDuration);
        contentValues.put("total_show_reward_ad_count", totalShowRewardAdCount);
        contentValues.put("total_show_ad_count", totalShowAdCount);
        // The version code is a long, so it goes in through the long overload of put.
        contentValues.put("app_version_code", appVersionCode);
        contentValues.put("app_version_name", appVersionName);
        // The current time is kept in the field, so later conversions of the same object reuse it
        // rather than taking a new stamp.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes, so an empty one shows as ''.
        return "UserInfoModel{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", userCreateTime=" + userCreateTime +
                ", userSource='" + userSource + '\'' +
                ", userTag='" + userTag + '\'' +
                ", userLv=" + userLv +
                ", userStage='" + userStage + '\'' +
                ", userMaxRound='" + userMaxRound + '\'' +
                ", userVip=" + userVip +
                ", firstPayTime=" + firstPayTime +
                ", totalRechargeCount=" + totalRechargeCount +
                ", totalRechargeMoney=" + totalRechargeMoney +
                ", totalLaunchCount=" + totalLaunchCount +
                ", totalPlayDuration=" + totalPlayDuration +
                ", totalShowRewardAdCount=" + totalShowRewardAdCount +
                ", totalShowAdCount=" + totalShowAdCount +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public long getFirstPayTime() {
        return firstPayTime;
    }

    /**
     * userMaxRound holds text, so a round number has to be turned into a string before it is set
     * here.
     */
    public void setUserMaxRound(String userMaxRound) {
        this.userMaxRound = userMaxRound;
    }

    /**
     * Money is an int here, matching the int written under total_recharge_money.
     */
    public void setTotalRechargeMoney(int totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    public void setUserStage(String userStage) {
        this.userStage = userStage;
    }

    public int getTotalRechargeCount() {
        return totalRechargeCount;
    }

    public int getTotalRechargeMoney() {
        return totalRechargeMoney;
    }
    public int getTotalShowAdCount() {
        return totalShowAdCount;
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setFirstPayTime(long firstPayTime) {
        this.firstPayTime = firstPayTime;
    }

    public void setTotalRechargeCount(int totalRechargeCount) {
        this.totalRechargeCount = totalRechargeCount;
    }

    public int getTotalLaunchCount() {
        return totalLaunchCount;
    }

    public long getTotalPlayDuration() {
        return totalPlayDuration;
    }

    public void setTotalShowRewardAdCount(int totalShowRewardAdCount) {
        this.totalShowRewardAdCount = totalShowRewardAdCount;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setTotalLaunchCount(int totalLaunchCount) {
        this.totalLaunchCount = totalLaunchCount;
    }

    /**
     * Setting 0 lets the next toContentValues stamp the current time.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Total play duration is a long, like the daily play duration in EveryDayInfo.
     */
    public void setTotalPlayDuration(long totalPlayDuration) {
        this.totalPlayDuration = totalPlayDuration;
    }

    public void setTotalShowAdCount(int totalShowAdCount) {
        this.totalShowAdCount = totalShowAdCount;
    }
}
