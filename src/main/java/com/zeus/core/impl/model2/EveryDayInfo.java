/*
 * Keeps one day's record of recharges, rewarded ad views, launches and play time, and turns it
 * into ContentValues keyed by database column names. The id stays on the object but is not written
 * to the values. A timestamp that is still zero is filled in when the values are built.
 */
package com.zeus.core.impl.model2;

import android.content.ContentValues;

/**
 * Plain mutable holder with no checks: counts and money are ints, while play duration and
 * timestamp are longs.
 */
public class EveryDayInfo {

    private int id;

    private String date;

    private int rechargeCount;

    private int rechargeMoney;

    private int showRewardAdCount;

    private int launchCount;

    private long playDuration;

    private long timestamp;

    public int getId() {
        return id;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public int getRechargeCount() {
        return rechargeCount;
    }

    public int getRechargeMoney() {
        return rechargeMoney;
    }

    public int getShowRewardAdCount() {
        return showRewardAdCount;
    }

    /**
     * Each counter goes under its "today_" column, and date and timestamp go under their own
     * names; the id is not written.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", date);
        contentValues.put("today_recharge_count", rechargeCount);
        contentValues.put("today_recharge_money", rechargeMoney);
        contentValues.put("today_show_reward_ad_count", showRewardAdCount);
        contentValues.put("today_launch_count", launchCount);
        contentValues.put("today_play_duration", playDuration);
        // The current time is stored back into the field, so a second call reuses the same stamp
        // instead of taking a new one.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    @Override
    public String toString() {
        // Labels use the todayX names of the columns rather than the field names.
        return "EveryDayInfoModel{" +
                "id=" + id +
                ", date='" + date + '\'' +
                ", todayRechargeCount=" + rechargeCount +
                ", todayRechargeMoney=" + rechargeMoney +
                ", todayShowRewardAdCount=" + showRewardAdCount +
                ", todayLaunchCount=" + launchCount +
                ", todayPlayDuration=" + playDuration +
                ", timestamp=" + timestamp +
                '}';
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setRechargeCount(int rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public void setRechargeMoney(int rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public void setShowRewardAdCount(int showRewardAdCount) {
        this.showRewardAdCount = showRewardAdCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    /**
     * Passing 0 makes the next toContentValues stamp the current time.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
