/*
 * Plain holder passed through ZeusAnalyticsManager.errorEvent to the analytics services; no field
 * is checked.
 */
package com.zeus.analytics.impl.ifc.entity;

/**
 * An error report (type crash or net) for the analytics services.
 */
public class ErrorEvent {

    private String type;

    private String info;

    /**
     * 0 until set; its unit is fixed by the code that sets it.
     */
    private long timestamp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
