/*
 * Holds one row of zeus_notification_message_info: the message id, its display type, the last
 * display time and the display count. toContentValues writes every field except recordId, so the
 * database assigns _id. The display time, count and type have both getters and setters, which lets
 * a caller read a row, change those fields and write the result back.
 */
package com.zeus.core.impl.model;

import android.content.ContentValues;

/**
 * @desc: 存储消息的model
 */
public class NotificationMessageModel {

    private int recordId;
    /**
     * 消息id
     */
    private int messageId;
    /**
     * 消息显示的类型
     */
    private int messageType;
    /**
     * 消息显示的时间
     */
    private long messageShowTime;
    /**
     * 消息显示的次数
     */
    private int messageShowCount;
    /**
     * 插入数据的时间
     */
    private long timestamp;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getMessageShowTime() {
        return messageShowTime;
    }

    public void setMessageShowTime(long messageShowTime) {
        this.messageShowTime = messageShowTime;
    }

    public int getMessageShowCount() {
        return messageShowCount;
    }

    public void setMessageShowCount(int messageShowCount) {
        this.messageShowCount = messageShowCount;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("messageId", messageId);
        cv.put("messageType", messageType);
        // Show time and count are written exactly as stored; this class never increases the count
        // or sets the time, so the caller must change them before conversion.
        cv.put("messageShowTime", messageShowTime);
        cv.put("messageShowCount", messageShowCount);
        // A zero timestamp is replaced with the current epoch milliseconds and kept in the field,
        // so converting again writes the same value.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        cv.put("timestamp", timestamp);
        return cv;
    }

    @Override
    public String toString() {
        // Numbers are wrapped in single quotes here only for display. The ContentValues still hold
        // them as numbers.
        return "NotificationMessageModel{" +
                "id=" + recordId +
                ", messageId='" + messageId + '\'' +
                ", messageType='" + messageType + '\'' +
                ", messageShowTime='" + messageShowTime + '\'' +
                ", messageShowCount='" + messageShowCount + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
