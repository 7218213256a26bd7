package com.zeus.pay.impl.ifc.entity;

/**
 * One row of the server's product list (zeus_load_product_id_info): the game's product id, the
 * channel's product code for it and its listed price in yuan. Filled by fastjson.
 */
public class ProductIdInfo {

    /**
     * Matched against PayParams productId to find the channel's product code.
     */
    private String productId;
    private String extraProductId;
    /**
     * A float in yuan, unlike the int fen prices elsewhere. 6.5 here is 650 fen there.
     */
    private float price;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtraProductId() {
        return extraProductId;
    }

    public void setExtraProductId(String extraProductId) {
        this.extraProductId = extraProductId;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Fastjson fills the fields through these setters, so setter names must match the JSON keys.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "ProductIdInfo{" +
                "productId='" + productId + '\'' +
                ", extraProductId='" + extraProductId + '\'' +
                ", price=" + price +
                '}';
    }
}
