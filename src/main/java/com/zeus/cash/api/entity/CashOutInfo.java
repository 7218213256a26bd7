/*
 * Mutable bean for one cash-out request: order id, receiving account, real name, amount and
 * reason. toString prints every field.
 */
package com.zeus.cash.api.entity;

/**
 * 一次提现请求
 */
public class CashOutInfo {

    private String orderId;
    /**
     * 收款账号（支付宝）
     */
    private String account;
    private String realName;
    /**
     * 提现金额，单位分
     */
    private int cash;
    private String reason;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Returns the amount as set, in fen; 150 means 1.50 yuan.
     */
    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Every field is printed, account and real name included, so a logged CashOutInfo shows
        // them in plain text.
        return "CashOutInfo{" +
                "orderId='" + orderId + '\'' +
                ", account='" + account + '\'' +
                ", realName='" + realName + '\'' +
                ", cash=" + cash +
                ", reason='" + reason + '\'' +
                '}';
    }
}
