/*
 * Serializable data for one video ad, so that it can travel in an Intent extra to the video
 * activity. The activity reads the title, description, video id, video URL and skip flag; package
 * and game name can only be set here.
 */
package com.zeus.ads.api.entity;

import java.io.Serializable;

/**
 * 视频广告数据，经 Intent 传给 ZeusRewardVideoActivity
 */
public class VideoAdData implements Serializable {

    private String packageName;
    private String gameName;
    private String title;
    private String desc;
    /**
     * Key the video activity sends with each event, so the listening ad can match it.
     */
    private String videoId;
    private String videoUrl;
    /**
     * When true, the close button shows from the start.
     */
    private boolean canSkip;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }
}
