/*
 * Holds one payment step as a mutable bean with a getter and setter per field and no logic of its
 * own. Strings start as null, and price, buyNum and timestamp start as 0, so an unset number
 * cannot be told apart from a real zero. Setters take any value, including null or negative
 * numbers, without checks.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * A payment step (event name such as game_call_pay or channel_pay_success) with its order and product; price is in fen. Stored as JSON in model2.PayEvent2 while its order check is retried.
 */
public class PayEvent {

    /**
     * Stored as given and never checked against a known list of platforms.
     */
    private String payPlatform;

    private String payEvent;

    private String payScene;

    private String productCategory;

    private String productId;

    private String productName;

    private String productDesc;

    /**
     * An int holds amounts up to 2147483647 fen; a price of 600 means 6.00 yuan.
     */
    private int price;

    /**
     * Kept apart from price; nothing in this class multiplies the two.
     */
    private int buyNum;

    /**
     * The three order ids are independent fields; none is derived from another here, so each must
     * be set on its own.
     */
    private String zeusOrderId;

    private String gameOrderId;

    private String channelOrderId;

    private String extraMessage;

    private String detail;

    /**
     * A long that stays 0 unless a setter fills it; this class never stamps the time itself.
     */
    private long timestamp;

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public String getPayEvent() {
        return payEvent;
    }

    public void setPayEvent(String payEvent) {
        this.payEvent = payEvent;
    }

    public String getPayScene() {
        return payScene;
    }

    public void setPayScene(String payScene) {
        this.payScene = payScene;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
