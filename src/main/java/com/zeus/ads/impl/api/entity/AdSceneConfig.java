/*
 * Response holder for scene settings: a code and a Config with one list of scene entries per ad
 * type, each entry pairing a scene name with a ratio. Getters return the stored lists directly,
 * and nothing here fills defaults or checks ranges.
 */
package com.zeus.ads.impl.api.entity;

import java.util.List;

/**
 * 广告场景配置，服务器 loadAdConf 的返回
 */
public class AdSceneConfig {

    /**
     * No message field here, unlike AdParam; only the code and data are kept.
     */
    private int code;
    private Config data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Config getData() {
        return data;
    }

    public void setData(Config data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Config has no toString of its own, so data prints as the default class name and hash.
        return "AdSceneConfig{code=" + code + ", data=" + data + '}';
    }

    /**
     * Each list is null until set; an unset type and an empty list are different states for
     * callers.
     */
    public static class Config {
        private List<EventType> splash;
        private List<EventType> banner;
        private List<EventType> interstitial;
        private List<EventType> interstitialVideo;
        private List<EventType> video;
        private List<EventType> stream;

        public List<EventType> getSplash() {
            return splash;
        }

        public void setSplash(List<EventType> splash) {
            this.splash = splash;
        }

        public List<EventType> getBanner() {
            return banner;
        }

        public void setBanner(List<EventType> banner) {
            this.banner = banner;
        }

        public List<EventType> getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(List<EventType> interstitial) {
            this.interstitial = interstitial;
        }

        public List<EventType> getInterstitialVideo() {
            return interstitialVideo;
        }

        public void setInterstitialVideo(List<EventType> interstitialVideo) {
            this.interstitialVideo = interstitialVideo;
        }

        public List<EventType> getVideo() {
            return video;
        }

        public void setVideo(List<EventType> video) {
            this.video = video;
        }

        public List<EventType> getStream() {
            return stream;
        }

        public void setStream(List<EventType> stream) {
            this.stream = stream;
        }

        /**
         * 场景及其展示概率(百分比)
         */
        public static class EventType {
            /**
             * Scene name; the field and its accessors are spelled sence, and callers must use that
             * spelling.
             */
            private String sence;
            /**
             * Stored as given; no range is enforced here.
             */
            private int ratio;

            public String getSence() {
                return sence;
            }

            public void setSence(String sence) {
                this.sence = sence;
            }

            public int getRatio() {
                return ratio;
            }

            public void setRatio(int ratio) {
                this.ratio = ratio;
            }
        }
    }
}
