/*
 * Holds one record of type, name, value and time, and builds the ContentValues row for it. The
 * columns are "name", "value" and "timestamp"; the type is readable through its getter but is not
 * written into the row.
 */
package com.zeus.core.impl.dbrecord;

import android.content.ContentValues;

public class StorageRecord {

    private int type;

    private String value;

    private String name;

    private long timestamp;

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", this.name);
        contentValues.put("value", this.value);
        // Zero stands for an unset time and is replaced by the current time. The object keeps that
        // time, so repeated conversions give the same timestamp.
        if (this.timestamp == 0L)
            this.timestamp = System.currentTimeMillis();
        contentValues.put("timestamp", Long.valueOf(this.timestamp));
        return contentValues;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
