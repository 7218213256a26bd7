/*
 * Plain holder for one ad event row, filled by AdEventStore.readEvent and turned into insert
 * values by toContentValues.
 */
package com.zeus.ads.impl.model;

import android.content.ContentValues;

public class AdEventModel {

    //广告事件表主键
    private int id;
    private String adEvent;
    private String adPlatform;
    private int adType;
    private long loadShowGap;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Leaves id out so the database assigns _id. A zero timestamp is replaced with the current
     * time and written back into the model, so a second call yields the same timestamp; a nonzero
     * timestamp from setTimestamp is used unchanged.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ad_event", adEvent);
        values.put("ad_platform", adPlatform);
        values.put("ad_type", adType);
        values.put("load_show_gap", loadShowGap);
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis();
        }
        values.put("timestamp", timestamp);
        return values;
    }

    @Override
    public String toString() {
        return "AdEventModel{" +
                "id=" + id +
                ", adEvent='" + adEvent + '\'' +
                ", adPlatform='" + adPlatform + '\'' +
                ", adType=" + adType +
                ", loadShowGap=" + loadShowGap +
                ", timestamp=" + timestamp +
                '}';
    }

    public void setAdEvent(String adEvent) {
        this.adEvent = adEvent;
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public long getLoadShowGap() {
        return loadShowGap;
    }

    public void setLoadShowGap(long loadShowGap) {
        this.loadShowGap = loadShowGap;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
