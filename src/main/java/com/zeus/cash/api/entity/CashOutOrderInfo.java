/*
 * Mutable record of one past cash-out order: order id, amount in fen and a date string. Date has a
 * setter but no getter, so only toString shows it.
 */
package com.zeus.cash.api.entity;

/**
 * 提现订单记录
 */
public class CashOutOrderInfo {

    private String orderId;
    /**
     * 单位分
     */
    private int cash;
    /**
     * Kept as the string given; it is never parsed.
     */
    private String date;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "CashOutOrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", cash=" + cash +
                ", date='" + date + '\'' +
                '}';
    }
}
