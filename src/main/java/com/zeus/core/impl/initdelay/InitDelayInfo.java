/*
 * A mutable record of one delayed-initialisation report. InitDelayManager fills it through the
 * setters and sends it with toJson; toString serves only log output. Nothing is checked on set, so
 * every field keeps whatever value it was last given, including null strings.
 */
package com.zeus.core.impl.initdelay;

import org.json.JSONException;
import org.json.JSONObject;

public class InitDelayInfo {

    private String appKey;
    private String channel;
    private String channelTag;
    private String packageName;
    private String deviceId;
    /**
     * Seconds, not milliseconds: InitDelayManager passes the first-launch time divided by 1000.
     */
    private long activateTime;
    private String eventId;
    /**
     * Copied from the config rate, which parseConfig limits to 0..100.
     */
    private int initRate;
    /**
     * Seconds since the epoch for an initialised report, and 0 for a not-initialised one.
     */
    private long initTime;
    private String sdkAppId;
    private String sdkAppKey;
    /**
     * Also picks the cache flag set after a successful upload, "zeus_delay_info_upload_cache_true"
     * or "_false".
     */
    private boolean sdkInit;

    public void setAppKey(String value) {
        appKey = value;
    }

    public void setChannel(String value) {
        channel = value;
    }

    public void setChannelTag(String value) {
        channelTag = value;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }

    public void setActivateTime(long activateTime) {
        this.activateTime = activateTime;
    }

    public void setEventId(String value) {
        eventId = value;
    }

    public void setInitRate(int initRate) {
        this.initRate = initRate;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setSdkAppId(String value) {
        sdkAppId = value;
    }

    public void setSdkAppKey(String value) {
        sdkAppKey = value;
    }

    public void setSdkInit(boolean sdkInit) {
        this.sdkInit = sdkInit;
    }

    public String toString() {
        return "InitDelayInfo{appKey='" + appKey + '\'' + ", channel='" + channel + '\'' + ", channelTag='" + channelTag + '\'' + ", packageName='" + packageName + '\'' + ", deviceId='" + deviceId + '\'' + ", activateTime=" + activateTime + ", eventId='" + eventId + '\'' + ", initRate=" + initRate + ", initTime=" + initTime + ", sdkAppId='" + sdkAppId + '\'' + ", sdkAppKey='" + sdkAppKey + '\'' + ", sdkInit=" + sdkInit + '}';
    }

    /**
     * Keys match the field names one to one. With the org.json put methods, a null string value
     * removes that key, so unset string fields are left out rather than written as null. A
     * JSONException is only printed, and the keys added before it are still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey);
            json.put("channel", channel);
            json.put("channelTag", channelTag);
            json.put("packageName", packageName);
            json.put("deviceId", deviceId);
            json.put("activateTime", activateTime);
            json.put("eventId", eventId);
            json.put("initRate", initRate);
            json.put("initTime", initTime);
            json.put("sdkAppId", sdkAppId);
            json.put("sdkAppKey", sdkAppKey);
            json.put("sdkInit", sdkInit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
