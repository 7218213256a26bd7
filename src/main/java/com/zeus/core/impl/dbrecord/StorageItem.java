/*
 * Holds one stored entry (type, name, value, timestamp) and turns it into ContentValues for a
 * database write. Only name, value and timestamp go into the "name", "value" and "timestamp"
 * columns; type stays on the object.
 */
package com.zeus.core.impl.dbrecord;

import android.content.ContentValues;

public class StorageItem {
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
        // A timestamp of zero means it was never set, so the current time is used and kept on the
        // object; later calls reuse that same time.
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
