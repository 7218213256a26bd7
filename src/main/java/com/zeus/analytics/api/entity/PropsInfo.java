/*
 * Plain holder for one props item: the setters store values unchanged, so nothing ties propsNum,
 * beforeNum and afterNum together, and a receiver must not assume afterNum differs from beforeNum
 * by propsNum.
 */
package com.zeus.analytics.api.entity;

/**
 * One item of a props get/consume event: id, category, count and the counts before and after.
 */
public class PropsInfo {

    /**
     * Null until set.
     */
    private String propsId;

    private String propsCategory;

    /**
     * 0 until set, the same as an explicit zero.
     */
    private int propsNum;

    private int beforeNum;

    private int afterNum;

    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }

    public String getPropsCategory() {
        return propsCategory;
    }

    public void setPropsCategory(String propsCategory) {
        this.propsCategory = propsCategory;
    }

    public int getPropsNum() {
        return propsNum;
    }

    public void setPropsNum(int propsNum) {
        this.propsNum = propsNum;
    }

    public int getBeforeNum() {
        return beforeNum;
    }

    public void setBeforeNum(int beforeNum) {
        this.beforeNum = beforeNum;
    }

    public int getAfterNum() {
        return afterNum;
    }

    public void setAfterNum(int afterNum) {
        this.afterNum = afterNum;
    }
}
