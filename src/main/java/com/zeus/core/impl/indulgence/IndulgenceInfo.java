/*
 * Holds the texts, flags and notice links for one notice, with getters and setters for each, and
 * moves as a Parcelable between Android components. writeToParcel and the Parcel constructor must
 * handle the fields in the same order: two strings, three flag bytes, then four strings. Any
 * change to one side without the other shifts every later field.
 */
package com.zeus.core.impl.indulgence;

import android.os.Parcel;
import android.os.Parcelable;

public class IndulgenceInfo implements Parcelable {

    private String title;
    private String content;
    private boolean showCertification; // 是否展示需要实名认证弹窗
    private boolean showUpdateInfo; // 是否展示弹窗内容
    private boolean exitGame; // 游戏退出
    private String noticeUrl;
    private String noticeUrl2;
    private String tips1;
    private String tips2;

    public String getContent() {
        return content;
    }

    public void setShowCertification(boolean showCertification) {
        this.showCertification = showCertification;
    }

    public void setShowUpdateInfo(boolean showUpdateInfo) {
        this.showUpdateInfo = showUpdateInfo;
    }

    public String getTips1() {
        return tips1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExitGame() {
        return exitGame;
    }


    public boolean isShowCertification() {
        return showCertification;
    }

    public boolean isShowUpdateInfo() {
        return showUpdateInfo;
    }

    /**
     * Empty instance for the setters to fill; every string starts null and every flag starts
     * false.
     */
    public IndulgenceInfo() {
    }

    @Override
    public String toString() {
        // Lists all nine fields, with the strings in single quotes; a null string prints as null.
        return "IndulgenceInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", showCertification=" + showCertification +
                ", showUpdateInfo=" + showUpdateInfo +
                ", exitGame=" + exitGame +
                ", noticeUrl='" + noticeUrl + '\'' +
                ", noticeUrl2='" + noticeUrl2 + '\'' +
                ", tips1='" + tips1 + '\'' +
                ", tips2='" + tips2 + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        // Each boolean is written as one byte, 1 for true and 0 for false, because this code
        // writes no booleans directly.
        dest.writeByte(this.showCertification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showUpdateInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.exitGame ? (byte) 1 : (byte) 0);
        dest.writeString(this.noticeUrl);
        dest.writeString(this.noticeUrl2);
        dest.writeString(this.tips1);
        dest.writeString(this.tips2);
    }

    /**
     * Used only by CREATOR. It reads the fields in exactly the order writeToParcel wrote them.
     */
    protected IndulgenceInfo(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        // Any non-zero byte reads as true, so a written 1 becomes true and a 0 becomes false.
        this.showCertification = in.readByte() != 0;
        this.showUpdateInfo = in.readByte() != 0;
        this.exitGame = in.readByte() != 0;
        this.noticeUrl = in.readString();
        this.noticeUrl2 = in.readString();
        this.tips1 = in.readString();
        this.tips2 = in.readString();
    }

    /**
     * Android locates this field by the name CREATOR when unparceling, so the name and static
     * modifier must stay.
     */
    public static final Parcelable.Creator<IndulgenceInfo> CREATOR = new Parcelable.Creator<IndulgenceInfo>() {
        @Override
        public IndulgenceInfo createFromParcel(Parcel source) {
            return new IndulgenceInfo(source);
        }

        @Override
        public IndulgenceInfo[] newArray(int size) {
            return new IndulgenceInfo[size];
        }
    };

    public void setContent(String content) {
        this.content = content;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getNoticeUrl2() {
        return noticeUrl2;
    }

    public void setTips2(String tips2) {
        this.tips2 = tips2;
    }

    public String getTips2() {
        return tips2;
    }

    public void setExitGame(boolean exitGame) {
        this.exitGame = exitGame;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public void setNoticeUrl2(String noticeUrl2) {
        this.noticeUrl2 = noticeUrl2;
    }
}
