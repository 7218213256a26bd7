/*
 * Plain data holder for one paid order, filled through setters and read through getters; the game
 * receives it in the pay and query callbacks and passes it back to reportOrderComplete.
 */
package com.zeus.pay.api.entity;

/**
 * 支付成功的订单信息，游戏发货后用它核销订单
 */
public class PayOrderInfo {

    /**
     * 游戏订单号
     */
    private String orderId;
    /**
     * The Zeus-side order id, kept apart from the game's orderId and the channel's id.
     */
    private String zeusOrderId;
    private String channelOrderId;
    private String productId;
    private String productName;
    /**
     * Opaque string; this class only stores and prints it.
     */
    private String developerPayload;
    /**
     * 实付金额，单位分
     */
    private int payAmount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public int getPayAmount() {
        return payAmount;
    }

    /**
     * No check on the value: a zero or negative amount is stored as given.
     */
    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    @Override
    public String toString() {
        // Prints every field, the payload included; payAmount appears as raw fen, e.g. 600 for a 6
        // yuan order.
        return "PayOrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", zeusOrderId='" + zeusOrderId + '\'' +
                ", channelOrderId='" + channelOrderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", payAmount=" + payAmount +
                '}';
    }
}
