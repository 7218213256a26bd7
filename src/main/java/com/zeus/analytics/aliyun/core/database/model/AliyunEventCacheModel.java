package com.zeus.analytics.aliyun.core.database.model;

/**
 * One Aliyun event kept in the database until the privacy policy is agreed: its category, name
 * and the text the event method is replayed with.
 */
public class AliyunEventCacheModel {

    /**
     * The row's _id: 0 until the model is read back from the database. insert ignores it, and
     * delete matches on it.
     */
    private int id;

    private String eventCategory;

    private String eventName;

    private String eventInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(String eventInfo) {
        this.eventInfo = eventInfo;
    }
}
