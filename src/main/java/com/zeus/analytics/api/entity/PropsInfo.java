package com.zeus.analytics.api.entity;

/**
 * One item of a props get/consume event: id, category, count and the counts before and after.
 */
public class PropsInfo {

    private String propsId;

    private String propsCategory;

    private int propsNum;

    private int beforeNum;

    private int afterNum;

    public String getPropsId() {
        return propsId;
    }

    public String getPropsCategory() {
        return propsCategory;
    }

    public int getPropsNum() {
        return propsNum;
    }

    public int getBeforeNum() {
        return beforeNum;
    }

    public int getAfterNum() {
        return afterNum;
    }
}
