/*
 * Holds one level record (level id, scene, count and state) and converts it to ContentValues for
 * storage, filling in the current time when no timestamp has been set.
 */
package com.zeus.core.impl.model2;

import android.content.ContentValues;

public class LevelInfo {
    private int id;
    private String levelId;
    /**
     * Defaults to an empty string, so the scene value is not null unless setScene is passed null.
     */
    private String scene = "";
    private int levelCount;
    private int levelState;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public int getLevelState() {
        return levelState;
    }

    public String getScene() {
        return scene;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The id is not put into the values; only the other five fields are.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("level_id", levelId);
        contentValues.put("scene", scene);
        contentValues.put("level_count", levelCount);
        contentValues.put("level_state", levelState);
        // The time filled in here is written back to the field, so repeated conversions give the
        // same timestamp.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    @Override
    public String toString() {
        return "LevelModel{" +
                "id=" + id +
                ", levelId='" + levelId + '\'' +
                ", scene='" + scene + '\'' +
                ", levelCount=" + levelCount +
                ", levelState=" + levelState +
                ", timestamp=" + timestamp +
                '}';
    }


    public void setId(int id) {
        this.id = id;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public void setLevelState(int levelState) {
        this.levelState = levelState;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    /**
     * Passing 0 leaves the timestamp to be set on the next conversion.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
