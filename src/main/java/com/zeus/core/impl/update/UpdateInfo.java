/*
 * Holds one update offer from the server: package name, download URL, description, version code
 * and name, signature, MD5 string, file size, and the forced and CDN flags. UpdateManager fills it
 * through the setters after parsing the server reply and puts it into an Intent extra, which is
 * why it is Parcelable. showUpdateDialog reads an instance back through the getters.
 */
package com.zeus.core.impl.update;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo implements Parcelable {
    private String appKey;
    private String channel;
    private String appName;
    private String packageName;
    private String downloadUrl;
    private String updateDesc;
    /**
     * When true, showUpdateDialog hides the close icon and confirm never closes the dialog.
     * checkUpdate also skips the prompt-frequency limits for it.
     */
    private boolean forceUpgrade;
    private int versionCode;
    private String versionName;

    private String apkSign;
    private String apkMd5;
    /**
     * Treated as bytes: showUpdateDialog divides it by 1024 twice, so 5242880 becomes 5.0
     * megabytes.
     */
    private long fileSize;
    /**
     * When true, confirm downloads the APK directly even for channels in UpdateManager's store
     * list.
     */
    private boolean cdnUpdate;

    public UpdateInfo() {

    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isCdnUpdate() {
        return cdnUpdate;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "appKey='" + appKey + '\'' +
                ", channel='" + channel + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                ", forceUpgrade=" + forceUpgrade +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", apkSign='" + apkSign + '\'' +
                ", apkMd5='" + apkMd5 + '\'' +
                ", fileSize=" + fileSize +
                ", cdnUpdate=" + cdnUpdate +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this write order must match the Parcel constructor
        // exactly. A field added in one place but not at the same position in the other shifts
        // every later value.
        dest.writeString(this.appKey);
        dest.writeString(this.channel);
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.updateDesc);
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.forceUpgrade ? (byte) 1 : (byte) 0);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.apkSign);
        dest.writeString(this.apkMd5);
        dest.writeLong(this.fileSize);
        dest.writeByte(this.cdnUpdate ? (byte) 1 : (byte) 0);
    }

    /**
     * Parcel string methods accept null, so fields never set come back as null after the round
     * trip.
     */
    protected UpdateInfo(Parcel in) {
        this.appKey = in.readString();
        this.channel = in.readString();
        this.appName = in.readString();
        this.packageName = in.readString();
        this.downloadUrl = in.readString();
        this.updateDesc = in.readString();
        this.forceUpgrade = in.readByte() != 0;
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.apkSign = in.readString();
        this.apkMd5 = in.readString();
        this.fileSize = in.readLong();
        this.cdnUpdate = in.readByte() != 0;
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR; without it the Intent
     * extra could not be rebuilt from a Parcel.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    public String getApkMd5() {
        return apkMd5;
    }

    public String getApkSign() {
        return apkSign;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setApkSign(String apkSign) {
        this.apkSign = apkSign;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCdnUpdate(boolean cdnUpdate) {
        this.cdnUpdate = cdnUpdate;
    }
}
