/*
 * Holds one snapshot of the user's identity, profile and counters in plain fields, filled field by
 * field and then read by the services when they build their common params. The class only stores
 * values and computes, resets or checks none of them, so totals and today counters are only as
 * consistent as the code that fills them. Unset strings stay null and numbers 0.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * The user's counters from the analytics cache (AnalyticsManager.getAnalyticsInfo), which the services put into their common params.
 */
public class AnalyticsInfo {

    /**
     * Null until set.
     */
    private String traceId;

    private long duration;

    private String userId;

    private long userCreateTime;

    /**
     * userSource and userTag have setters but no getters, so code that reads through getters, such
     * as a bean-based JSON serializer, never sees them.
     */
    private String userSource;

    private String userTag;

    private int userLv;

    private String userStage;

    /**
     * A String, while userLv is an int, so comparing rounds as numbers requires parsing first.
     */
    private String userMaxRound;

    private int userVip;

    private int totalRechargeCount;

    /**
     * An int, so any money value must already be in a whole-number unit; fractions cannot be
     * stored.
     */
    private int totalRechargeMoney;

    private int totalLaunchCount;

    /**
     * The play durations are longs while the counters are ints.
     */
    private long totalPlayDuration;

    private int totalShowRewardAdCount;

    private int totalShowAdCount;

    /**
     * age, gender and realName are ints with no range check; 0 is also their unset value, so a set
     * 0 cannot be told apart from a missing one.
     */
    private int age;

    private int gender;

    private int realName;

    /**
     * 0 when the user has not paid or the field was never filled.
     */
    private long firstPayTime;

    /**
     * todayRechargeCount, todayRechargeMoney and todayShowRewardAdCount are write-only here: they
     * have setters but no getters.
     */
    private int todayRechargeCount;

    private int todayRechargeMoney;

    private int todayShowRewardAdCount;

    private int todayLaunchCount;

    private long todayPlayDuration;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(long userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public int getUserLv() {
        return userLv;
    }

    public void setUserLv(int userLv) {
        this.userLv = userLv;
    }

    public String getUserStage() {
        return userStage;
    }

    public void setUserStage(String userStage) {
        this.userStage = userStage;
    }

    public String getUserMaxRound() {
        return userMaxRound;
    }

    public void setUserMaxRound(String userMaxRound) {
        this.userMaxRound = userMaxRound;
    }

    public int getUserVip() {
        return userVip;
    }

    public void setUserVip(int userVip) {
        this.userVip = userVip;
    }

    public int getTotalRechargeCount() {
        return totalRechargeCount;
    }

    public void setTotalRechargeCount(int totalRechargeCount) {
        this.totalRechargeCount = totalRechargeCount;
    }

    public int getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public void setTotalRechargeMoney(int totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    public int getTotalLaunchCount() {
        return totalLaunchCount;
    }

    public void setTotalLaunchCount(int totalLaunchCount) {
        this.totalLaunchCount = totalLaunchCount;
    }

    public long getTotalPlayDuration() {
        return totalPlayDuration;
    }

    public void setTotalPlayDuration(long totalPlayDuration) {
        this.totalPlayDuration = totalPlayDuration;
    }

    public int getTotalShowRewardAdCount() {
        return totalShowRewardAdCount;
    }

    public void setTotalShowRewardAdCount(int totalShowRewardAdCount) {
        this.totalShowRewardAdCount = totalShowRewardAdCount;
    }

    public int getTotalShowAdCount() {
        return totalShowAdCount;
    }

    public void setTotalShowAdCount(int totalShowAdCount) {
        this.totalShowAdCount = totalShowAdCount;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getRealName() {
        return realName;
    }

    public void setRealName(int realName) {
        this.realName = realName;
    }

    public long getFirstPayTime() {
        return firstPayTime;
    }

    public void setFirstPayTime(long firstPayTime) {
        this.firstPayTime = firstPayTime;
    }

    public void setTodayRechargeCount(int todayRechargeCount) {
        this.todayRechargeCount = todayRechargeCount;
    }

    public void setTodayRechargeMoney(int todayRechargeMoney) {
        this.todayRechargeMoney = todayRechargeMoney;
    }

    public void setTodayShowRewardAdCount(int todayShowRewardAdCount) {
        this.todayShowRewardAdCount = todayShowRewardAdCount;
    }

    public int getTodayLaunchCount() {
        return todayLaunchCount;
    }

    public void setTodayLaunchCount(int todayLaunchCount) {
        this.todayLaunchCount = todayLaunchCount;
    }

    public long getTodayPlayDuration() {
        return todayPlayDuration;
    }

    public void setTodayPlayDuration(long todayPlayDuration) {
        this.todayPlayDuration = todayPlayDuration;
    }
}
