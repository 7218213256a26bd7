/*
 * Holds one order whose status is being queried, including how many times it has been queried.
 * toContentValues turns it into the column/value pairs used to store it as a database row.
 */
package com.zeus.core.impl.paycache2;

import android.content.ContentValues;

public class OrderQueryRecord {

    private int id;
    private String orderId;

    private String productId;
    private String productName;
    private int price;
    /**
     * 查询次数
     */
    private int queryCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getQueryCount() {
        return queryCount;
    }

    /**
     * The id field is not put into the values, so inserts or updates made with this map never
     * write that column. setId is the only way to fill it.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", orderId);
        contentValues.put("product_id", productId);
        contentValues.put("product_name", productName);
        contentValues.put("price", price);
        contentValues.put("query_count", queryCount);
        return contentValues;
    }


    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", price=" + price +
                ", queryCount=" + queryCount +
                '}';
    }
}
