package com.zeus.user.api.activities.entity;

/**
 * 金币信息
 */
public class GoldInfo {
    private String aid;
    private int gold;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    @Override
    public String toString() {
        return "GoldInfo{" +
                "aid='" + aid + '\'' +
                ", gold=" + gold +
                '}';
    }
}
