/*
 * Carries the fields of one ad step from the ad module to each analytics service through plain
 * getters and setters, with no checks. Strings stay null and numbers 0 until set, so a receiver
 * must expect missing fields.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * An ad step (event name such as show_ad, ad type, platform, position, revenue) for the analytics services; cached by Aliyun as JSON before consent.
 */
public class AdEvent {

    /**
     * Names the step; the other fields describe the ad it happened to.
     */
    private String adEvent;

    private String adType;

    private String adPlat;

    private String adPosId;

    private String adScene;

    private String adSourcePlat;

    private String adSourcePosId;

    private String adExtraPosId;

    private String adShowId;

    /**
     * False until set.
     */
    private boolean isBiddingAd;

    private String adSdkVersion;

    /**
     * Free text with no fixed format.
     */
    private String msg;

    private String currency;

    /**
     * Kept as a double, while ecpm below is a float.
     */
    private double revenue;

    /**
     * A float holds only about seven significant digits, so a large or very precise value is
     * rounded when stored.
     */
    private float ecpm;

    public String getAdEvent() {
        return adEvent;
    }

    public void setAdEvent(String adEvent) {
        this.adEvent = adEvent;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdPlat() {
        return adPlat;
    }

    public void setAdPlat(String adPlat) {
        this.adPlat = adPlat;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public String getAdScene() {
        return adScene;
    }

    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }

    public String getAdSourcePlat() {
        return adSourcePlat;
    }

    public void setAdSourcePlat(String adSourcePlat) {
        this.adSourcePlat = adSourcePlat;
    }

    public String getAdSourcePosId() {
        return adSourcePosId;
    }

    public void setAdSourcePosId(String adSourcePosId) {
        this.adSourcePosId = adSourcePosId;
    }

    public String getAdExtraPosId() {
        return adExtraPosId;
    }

    public void setAdExtraPosId(String adExtraPosId) {
        this.adExtraPosId = adExtraPosId;
    }

    public String getAdShowId() {
        return adShowId;
    }

    public void setAdShowId(String adShowId) {
        this.adShowId = adShowId;
    }

    /**
     * Getter and setter carry the Is prefix, so a bean-based serializer derives the property name
     * from getIsBiddingAd and setIsBiddingAd rather than from a boolean is-getter.
     */
    public boolean getIsBiddingAd() {
        return isBiddingAd;
    }

    public void setIsBiddingAd(boolean isBiddingAd) {
        this.isBiddingAd = isBiddingAd;
    }

    public String getAdSdkVersion() {
        return adSdkVersion;
    }

    public void setAdSdkVersion(String adSdkVersion) {
        this.adSdkVersion = adSdkVersion;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public float getEcpm() {
        return ecpm;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }
}
