/*
 * Holds what the game sets before asking to pay: product fields, a price with its unit, an
 * optional game order id and a payload. Nothing here converts or validates. IPayService.pay
 * expects the price in fen, so a yuan price has to become fen before it reaches a plug-in, e.g.
 * price 6 with RMB_YUAN or no unit becomes 600.
 */
package com.zeus.pay.api.entity;

/**
 * 游戏发起支付的参数
 */
public class PayParams {

    /**
     * Unit of price; one RMB_YUAN is 100 RMB_FEN.
     */
    public enum UNIT {
        RMB_YUAN, RMB_FEN
    }

    private String productId;
    private String productName;
    private String productDesc;
    private String productCategory;
    /**
     * ChannelPayAnalytics.payAnalytics copies this into pay events, together with the product id,
     * name, description, category and price.
     */
    private String payScene;
    /**
     * 价格，单位见unit，未设置时按元计
     */
    private int price;
    private UNIT unit;
    /**
     * 游戏订单号，可选
     */
    private String orderId;
    /**
     * 透传参数，可选
     */
    private String developerPayload;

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

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getPayScene() {
        return payScene;
    }

    public void setPayScene(String payScene) {
        this.payScene = payScene;
    }

    public int getPrice() {
        return price;
    }

    /**
     * An int leaves no room for fractions: 6.5 yuan can only be given as 650 with RMB_FEN.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public UNIT getUnit() {
        return unit;
    }

    public void setUnit(UNIT unit) {
        this.unit = unit;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        // Shows unit by its enum name, or null when setUnit was never called.
        return "PayParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productCategory='" + productCategory + '\'' +
                ", payScene='" + payScene + '\'' +
                ", price=" + price +
                ", unit=" + unit +
                ", orderId='" + orderId + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                '}';
    }
}
