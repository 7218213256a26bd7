/*
 * Holds one error record (an id, a text value and a millisecond timestamp) and turns it into
 * Android ContentValues with "value" and "timestamp" keys.
 */
package com.zeus.core.impl.error;

import android.content.ContentValues;

public class ErrorInfoModel {

    private int id;
    private String value;
    private long timestamp;

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }

    /**
     * Leaves id out. A zero timestamp is replaced by the current time and saved back to the field,
     * so repeated calls and getTimestamp then return that same value.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", this.value);
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis();
        }
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    @Override
    public String toString() {
        return "ErrorInfoModel{" +
                "id=" + id +
                ", value='" + value + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
