/*
 * Response holder for ad platform parameters: a code, a message and a nested Param with the app id
 * and one ad position id per ad type. Every member is a plain field behind a getter and setter
 * with no checks, so any value stays null (or 0 for code) until it is set.
 */
package com.zeus.ads.impl.api.entity;

/**
 * 广告平台参数，服务器 loadAdParam 的返回
 */
public class AdParam {

    /**
     * Returned as stored; this class gives no meaning to any code value.
     */
    private int code;
    private String msg;
    /**
     * May be null when never set, so callers must check it before reading ids.
     */
    private Param data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Param getData() {
        return data;
    }

    public void setData(Param data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AdParam{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }

    /**
     * Position ids per ad type plus the splash title and description and the app id; a type with
     * no id set reads as null.
     */
    public static class Param {
        private String platVersion;
        private String cpAppId;
        private String splashId;
        private String splashTitle;
        private String splashDesc;
        private String bannerId;
        private String interstitialId;
        private String interstitialVideoId;
        private String videoId;
        private String nativeId;

        public String getPlatVersion() {
            return platVersion;
        }

        public void setPlatVersion(String platVersion) {
            this.platVersion = platVersion;
        }

        public String getCpAppId() {
            return cpAppId;
        }

        public void setCpAppId(String cpAppId) {
            this.cpAppId = cpAppId;
        }

        public String getSplashId() {
            return splashId;
        }

        public void setSplashId(String splashId) {
            this.splashId = splashId;
        }

        public String getSplashTitle() {
            return splashTitle;
        }

        public void setSplashTitle(String splashTitle) {
            this.splashTitle = splashTitle;
        }

        public String getSplashDesc() {
            return splashDesc;
        }

        public void setSplashDesc(String splashDesc) {
            this.splashDesc = splashDesc;
        }

        public String getBannerId() {
            return bannerId;
        }

        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }

        public String getInterstitialId() {
            return interstitialId;
        }

        public void setInterstitialId(String interstitialId) {
            this.interstitialId = interstitialId;
        }

        public String getInterstitialVideoId() {
            return interstitialVideoId;
        }

        public void setInterstitialVideoId(String interstitialVideoId) {
            this.interstitialVideoId = interstitialVideoId;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getNativeId() {
            return nativeId;
        }

        public void setNativeId(String nativeId) {
            this.nativeId = nativeId;
        }

        @Override
        public String toString() {
            // Leaves out platVersion, splashTitle and splashDesc, so a logged Param does not show
            // those values.
            return "Param{cpAppId='" + cpAppId + "', splashId='" + splashId + "', bannerId='" + bannerId
                    + "', interstitialId='" + interstitialId + "', interstitialVideoId='" + interstitialVideoId
                    + "', videoId='" + videoId + "', nativeId='" + nativeId + "'}";
        }
    }
}
