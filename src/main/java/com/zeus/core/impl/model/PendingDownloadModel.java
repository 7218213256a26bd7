/*
 * Describes one download waiting to run, as a row of zeus_pending_download_info. toContentValues
 * writes the app key, name, package, download and icon URLs, MD5 and timestamp, and leaves _id to
 * the database. Every field can be read back, and setRecordId lets a reader attach the row's
 * database id for later updates or deletes.
 */
package com.zeus.core.impl.model;

import android.content.ContentValues;

/**
 * @desc:  待下载文件的信息model
 */
public class PendingDownloadModel {

    private int recordId;
    private String appKey;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String iconUrl;
    /**
     * The MD5 is kept and written as given text; nothing in this class computes it or compares it
     * with a downloaded file.
     */
    private String apkMd5;
    private long timestamp;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("appKey", appKey);
        cv.put("appName", appName);
        cv.put("packageName", packageName);
        cv.put("downloadUrl", downloadUrl);
        cv.put("iconUrl", iconUrl);
        cv.put("apkMd5", apkMd5);
        // Zero means unset. The current epoch milliseconds are written into the field as well as
        // into the ContentValues, so getTimestamp returns the stored time after conversion. A
        // value set earlier, for example 5000, is kept as it is.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        cv.put("timestamp", timestamp);
        return cv;
    }

    @Override
    public String toString() {
        return "PendingDownloadModel{" +
                "id=" + recordId +
                ", appKey='" + appKey + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", apkMd5='" + apkMd5 + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
