/*
 * Holds one payment event record (its event text, a query count and a timestamp) and converts it
 * to ContentValues for storage.
 */
package com.zeus.core.impl.model2;

import android.content.ContentValues;

public class PayEvent2 {

    private int id;

    private String eventInfo;

    private int queryCount;

    private long timestamp;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The id is left out. A zero timestamp becomes the current time and is kept in the field, so
     * later calls reuse it.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_info", eventInfo);
        contentValues.put("query_count", queryCount);
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    @Override
    public String toString() {
        return "PayEventModel{" +
                "id=" + id +
                ", eventInfo='" + eventInfo + '\'' +
                ", queryCount=" + queryCount +
                ", timestamp=" + timestamp +
                '}';
    }

    public String getEventInfo() {
        return eventInfo;
    }

    /**
     * Changes only this object; nothing here writes the change back anywhere.
     */
    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public void setEventInfo(String eventInfo) {
        this.eventInfo = eventInfo;
    }

    /**
     * Passing 0 lets the next conversion fill in the current time.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
