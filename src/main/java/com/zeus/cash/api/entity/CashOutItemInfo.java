/*
 * One cash-out tier: an amount in fen and a flag saying whether it can be chosen. The tier is
 * Parcelable so Android components can pass it, and it compares by amount so a list of tiers sorts
 * in ascending order.
 */
package com.zeus.cash.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提现界面中的一个提现档位，按金额从小到大排序
 */
public class CashOutItemInfo implements Parcelable, Comparable<CashOutItemInfo> {

    /**
     * 单位分
     */
    private int cash;
    /**
     * 是否可选
     */
    private boolean state;

    public CashOutItemInfo() {
    }

    /**
     * Reads in the order writeToParcel writes: the int cash first, then one byte for state.
     * Changing one side without the other misreads every tier.
     */
    protected CashOutItemInfo(Parcel in) {
        this.cash = in.readInt();
        this.state = in.readByte() != 0;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public int compareTo(CashOutItemInfo o) {
        // Integer.compare avoids the overflow a subtraction could hit. Comparing 100 with 500
        // gives a negative result, so 100 sorts first. State plays no part, so tiers with equal
        // amounts compare as equal.
        return Integer.compare(cash, o.cash);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cash);
        // The boolean goes into the Parcel as one byte, and any nonzero byte reads back as true.
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
    }

    /**
     * Android looks up this static field by name to rebuild tiers from a Parcel; newArray supplies
     * arrays of tiers.
     */
    public static final Creator<CashOutItemInfo> CREATOR = new Creator<CashOutItemInfo>() {
        @Override
        public CashOutItemInfo createFromParcel(Parcel source) {
            return new CashOutItemInfo(source);
        }

        @Override
        public CashOutItemInfo[] newArray(int size) {
            return new CashOutItemInfo[size];
        }
    };

    @Override
    public String toString() {
        return "CashOutItemInfo{" +
                "cash=" + cash +
                ", state=" + state +
                '}';
    }
}
