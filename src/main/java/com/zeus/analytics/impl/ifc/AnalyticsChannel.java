package com.zeus.analytics.impl.ifc;

/**
 * The analytics platform a service reports to; AnalyticsManager puts ALIYUN first and filters its
 * custom events, the ad helper sends its extra events to ALIYUN, REYUN, GRAVITYENGINE and CSJACTION.
 */
public enum AnalyticsChannel {
    /**
     * Plain constants; a service returns one from getAnalyticsChannel.
     */
    ALIYUN,
    UMENG,
    ES,
    REYUN,
    GRAVITYENGINE,
    CSJACTION
}
