package com.zeus.pay.impl.ifc.entity;

import com.zeus.pay.api.entity.PayParams;

/**
 * One order handed to a channel: the game's parameters (price in fen), the Zeus order id and the
 * channel's product code for the product.
 */
public class PayInfo {

    private String zeusOrderId;
    /**
     * Price in fen here, whatever unit the game used. A 6 yuan item carries 600.
     */
    private PayParams payParams;
    /**
     * The channel's product code, matched to payParams' productId through the server's product
     * list.
     */
    private String extraProductId;

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    public String getExtraProductId() {
        return extraProductId;
    }

    public void setExtraProductId(String extraProductId) {
        this.extraProductId = extraProductId;
    }

    @Override
    public String toString() {
        return "PayInfo{" +
                "zeusOrderId='" + zeusOrderId + '\'' +
                ", payParams=" + payParams +
                ", extraProductId='" + extraProductId + '\'' +
                '}';
    }
}
