/*
 * Pairs an order id with the server's reply to submitting that order.
 */
package com.zeus.core.impl.order;

public class OrderInfo {
    private String orderId;
    /**
     * Holds the raw response body of the order request. orderId has no getter and is exposed only
     * through toString.
     */
    private String extension;

    public OrderInfo(String orderId, String extension) {
        this.orderId = orderId;
        this.extension = extension;
    }


    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }
}
