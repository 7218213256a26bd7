/*
 * Gold balance of one aid; with no accessors, its fields show only through toString.
 */
package com.zeus.user.api.activities.entity;

/**
 * 金币信息
 */
public class GoldInfo {
    private String aid;
    private int gold;

    @Override
    public String toString() {
        return "GoldInfo{" +
                "aid='" + aid + '\'' +
                ", gold=" + gold +
                '}';
    }
}
