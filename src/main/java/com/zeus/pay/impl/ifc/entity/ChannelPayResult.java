/*
 * Data holder a pay plug-in fills for each order it reports as paid: ids on the game, Zeus and
 * channel side, the product, the payload and the price. channelOrderId and extraInfo have getters
 * but no setters here, so they stay null unless filled some other way.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * An order the channel reports as paid.
 */
public class ChannelPayResult {

    /**
     * 游戏订单号
     */
    private String orderId;
    private String zeusOrderId;
    private String channelOrderId;
    private String productId;
    private String productName;
    private String developerPayload;
    /**
     * 单位分
     */
    private int price;
    /**
     * Free-form extra data from the channel; this class only stores it.
     */
    private String extraInfo;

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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        // Same unit as PayOrderInfo.payAmount, so a 6 yuan order carries 600.
        this.price = price;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        // Prints every field, so a logged result shows the payload and extra info as well.
        return "ChannelPayResult{" +
                "orderId='" + orderId + '\'' +
                ", zeusOrderId='" + zeusOrderId + '\'' +
                ", channelOrderId='" + channelOrderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", price=" + price +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
