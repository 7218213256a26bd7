package com.zeus.analytics.impl.ifc.entity;

/**
 * The delayed-init rule from the server: the event that triggers it and the rate (0..100) of devices that delay.
 */
public class InitDelayConfig {

    private String eventId;

    /**
     * Nothing here keeps it within 0..100; e.g. 30 means 30 of every 100 devices delay.
     */
    private int rate;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
