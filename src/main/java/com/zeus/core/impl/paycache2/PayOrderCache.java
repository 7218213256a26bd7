/*
 * Holds a cached payment order: its identifiers across game, SDK and channel, product details,
 * price and purchase state. toContentValues maps the fields to column names for a database row.
 * The same call stamps a creation time when none was set.
 */
package com.zeus.core.impl.paycache2;

import android.content.ContentValues;

/**
 * 描述：缓存订单信息
 */
public class PayOrderCache {

    /**
     * Not written by toContentValues. It is filled only through setId.
     */
    private int id;
    private String payScene;
    private String productCategory;
    private String gameOrderId;
    private String zeusOrderId;
    private String channelOrderId;
    private String productId;
    private String productName;
    private String productDesc;
    private String developerPayload;
    /**
     * An int, copied as is into the price column.
     */
    private int price;
    /**
     * Starts at 1 unless setPurchaseState changes it, so a new cache entry is written with state
     * 1.
     */
    private int purchaseState = 1;
    private long timestamp;


    public void setId(int id) {
        this.id = id;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }


    public int getId() {
        return id;
    }


    public String getPayScene() {
        return payScene;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    /**
     * Column names must stay as written here, including the mixed-case order-ID keys, to match the
     * columns they are written to.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pay_scene", payScene);
        contentValues.put("product_category", productCategory);
        contentValues.put("game_order_id", gameOrderId);
        contentValues.put("zeus_Order_Id", zeusOrderId);
        contentValues.put("channel_Order_Id", channelOrderId);
        contentValues.put("product_id", productId);
        contentValues.put("product_name", productName);
        contentValues.put("product_desc", productDesc);
        contentValues.put("developer_payload", developerPayload);
        contentValues.put("price", price);
        contentValues.put("purchase_state", purchaseState);
        // A zero timestamp is replaced with the current time, and the replacement is stored on
        // this object. getTimestamp then returns it, and a second call to toContentValues keeps
        // the same value instead of taking a new one.
        if (timestamp == 0) {
            this.timestamp = System.currentTimeMillis();
        }
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    @Override
    public String toString() {
        return "PayOrderCacheModel{" +
                "id=" + id +
                ", payScene='" + payScene + '\'' +
                ", productCategory='" + productCategory + '\'' +
                ", gameOrderId='" + gameOrderId + '\'' +
                ", zeusOrderId='" + zeusOrderId + '\'' +
                ", channelOrderId='" + channelOrderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", price=" + price +
                ", purchaseState=" + purchaseState +
                ", timestamp=" + timestamp +
                '}';
    }


    public String getChannelOrderId() {
        return this.channelOrderId;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setPayScene(String payScene) {
        this.payScene = payScene;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public int getPrice() {
        return this.price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public void setPrice(int price) {
        this.price = price;
    }


    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


}
