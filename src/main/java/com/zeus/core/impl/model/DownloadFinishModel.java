/*
 * Carries one finished-download row. toContentValues writes every field except recordId under the
 * column names of zeus_download_finish_info, which leaves _id to the database. Readers get only
 * the record id, file size, file path and timestamp back. The app, package, URL, icon and
 * notification fields can be set but not read from this object.
 */
package com.zeus.core.impl.model;

import android.content.ContentValues;

/**
 * @desc: 用于存储下载完成的信息
 */
public class DownloadFinishModel {

    private int recordId;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String iconUrl;
    /**
     * The id is written into the INTEGER notificationId column as given; this class does not check
     * or create it.
     */
    private int notificationId;
    private String filePath;
    /**
     * Kept as a long and written as a Long, so sizes beyond the int range keep their exact value
     * in the INTEGER fileSize column.
     */
    private long fileSize;
    private long timestamp;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRecordId() {
        return recordId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("appName", appName);
        cv.put("packageName", packageName);
        cv.put("downloadUrl", downloadUrl);
        cv.put("iconUrl", iconUrl);
        cv.put("notificationId", notificationId);
        cv.put("filePath", filePath);
        cv.put("fileSize", fileSize);
        // Zero stands for unset and is replaced with the current time, which is also saved in the
        // field. A model built without setTimestamp gets the time of its first conversion; after
        // setTimestamp(5000) the value 5000 is kept.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        cv.put("timestamp", timestamp);
        return cv;
    }

    @Override
    public String toString() {
        return "DownloadFinishModel{" +
                "id=" + recordId +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", notificationId=" + notificationId +
                ", filePath='" + filePath + '\'' +
                ", fileSize=" + fileSize +
                ", timestamp=" + timestamp +
                '}';
    }
}
