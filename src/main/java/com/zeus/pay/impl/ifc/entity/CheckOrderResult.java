/*
 * Holder for a checked order with the same six fields, defaults and accessors as PayOrderResult:
 * order id, order time, amount paid, product id, signing timestamp and signature. Strings start as
 * "" and numbers as 0, so getters return non-null strings unless a setter stores null. Nothing is
 * validated or computed here.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * 校验订单结果信息
 *
 */
public class CheckOrderResult {

    /**
     * 订单号
     */
    private String orderId = "";

    /**
     * 下单时间
     */
    private long orderTime = 0;

    /**
     * 实付金额
     */
    private int payAmount = 0;

    /**
     * 商品ID
     */
    private String productId = "";

    /**
     * 签名时间
     */
    private long timestamp = 0;

    /**
     * 签名
     */
    private String sign = "";

    public String getOrderId() {
        return orderId;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints every field, signature included, under the label CheckOrderResult.
        return "CheckOrderResult{" +
                "orderId='" + orderId + '\'' +
                ", orderTime=" + orderTime +
                ", payAmount=" + payAmount +
                ", productId='" + productId + '\'' +
                ", timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                '}';
    }
}
