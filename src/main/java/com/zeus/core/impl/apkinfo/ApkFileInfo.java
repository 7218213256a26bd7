/*
 * Carries the identity and download details of one APK (app key, name, package, download URL, icon
 * bitmap and MD5) and flattens them into an Android Parcel so the object can cross component or
 * process boundaries. Fields are filled through setters after the no-argument constructor, or
 * rebuilt from a Parcel through CREATOR and the protected Parcel constructor. That constructor
 * must read values in exactly the order writeToParcel writes them.
 */
package com.zeus.core.impl.apkinfo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkFileInfo implements Parcelable {

    private String appKey;
    private String appName;
    private String packageName;
    private String downloadUrl;
    /**
     * Only settable; no getter exposes it, but it is parcelled and printed by toString like the
     * other fields.
     */
    private Bitmap iconBitmap;
    private String apkMd5;

    public ApkFileInfo() {

    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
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

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "ApkFileInfo{" +
                "appKey='" + appKey + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", iconBitmap=" + iconBitmap +
                ", apkMd5='" + apkMd5 + '\'' +
                '}';
    }

    // --------------------------basic methods about parcelable start--------------------------
    public static final Creator<ApkFileInfo> CREATOR = new Creator<ApkFileInfo>() {
        @Override
        public ApkFileInfo createFromParcel(Parcel in) {
            return new ApkFileInfo(in);
        }

        @Override
        public ApkFileInfo[] newArray(int size) {
            return new ApkFileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appKey);
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeString(this.downloadUrl);
        // The bitmap is written as a nested Parcelable with the caller's flags; the constructor
        // reads it back with Bitmap's class loader at the same position, fifth of six.
        dest.writeParcelable(this.iconBitmap, flags);
        dest.writeString(this.apkMd5);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them; inserting or reordering a field
     * on only one side shifts every later value into the wrong field.
     */
    protected ApkFileInfo(Parcel in) {
        this.appKey = in.readString();
        this.appName = in.readString();
        this.packageName = in.readString();
        this.downloadUrl = in.readString();
        this.iconBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.apkMd5 = in.readString();
    }
    // --------------------------basic methods about parcelable end--------------------------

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

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }
}
